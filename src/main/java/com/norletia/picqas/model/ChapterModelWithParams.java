package com.norletia.picqas.model;

/**
 * Bundles a ChapterModel with a chapter flag and the group position it belongs to.
 */
public class ChapterModelWithParams {
    public boolean isChapter;
    public ChapterModel chpaterModel;
    public int groupPosition;
    /**
     * Takes the arguments in a different order than the fields are declared.
     */
    public ChapterModelWithParams(ChapterModel chpaterModel, boolean isChapter, int groupPosition)
    {
        this.isChapter = isChapter;
        this.chpaterModel = chpaterModel;
        this.groupPosition = groupPosition;
    }
}
