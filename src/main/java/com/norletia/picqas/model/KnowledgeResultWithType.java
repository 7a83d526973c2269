package com.norletia.picqas.model;

/**
 * Java Wrapper for KnowledgeResult
 */

public class KnowledgeResultWithType {
    public KnowledgeResult originModels;
    public int type;
    /**
     * Stores the given reference as it is, without a copy. A null originModels is kept.
     */
    public KnowledgeResultWithType(KnowledgeResult originModels, int type) {
        this.originModels = originModels;
        this.type = type;
    }
}
