/*
 * Holds one special shared in a dynamic as five String fields, each written through its setter.
 * Nothing is derived or checked, so any field whose setter is never called stays null.
 */
package com.norletia.picqas.model;

/**
 * Special (topic) shared in a dynamic, filled from the JSON keys id, title_url, status, content
 * and title.
 */
public class DynamicSpecialCollection {

    /**
     * All five fields are Strings, including status, so a numeric-looking status stays as text.
     */
    private String id;
    private String titleUrl;
    private String status;
    private String content;
    private String title;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitleUrl() {
        return titleUrl;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
