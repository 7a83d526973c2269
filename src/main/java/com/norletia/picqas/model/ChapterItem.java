package com.norletia.picqas.model;

/**
 * {
 * "id": 0,
 * "chapter": "string"
 * }
 */
public class ChapterItem {
    /**
     * id is an int, and chapter is a plain string.
     */
    public int id;
    public String chapter;
}
