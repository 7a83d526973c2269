package com.norletia.picqas.model;

/**
 * Pairs an int id with knowledge text; the no-argument constructor leaves id at zero and knowledge
 * null.
 */
public class KnowledgeItem {

    public int id;
    public String knowledge;
    public KnowledgeItem() {
    }
    public KnowledgeItem(int id, String knowledge){
        this.id= id;
        this.knowledge = knowledge;
    }
}
