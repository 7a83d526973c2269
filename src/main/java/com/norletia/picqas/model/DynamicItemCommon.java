package com.norletia.picqas.model;

/**
 * Fields every dynamic shares. type is the local display type as a string ("0" to "8"), set by
 * LearnCircleAPI from the server type; time is the update time in milliseconds as text.
 */
public class DynamicItemCommon {

    private String id;
    private String title;
    private String type;
    private String time;
    private String content;
    private boolean canDelete;

    /**
     * Id the detail screen is opened with; paging uses getId().
     */
    public String teacher_trend_id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isCanDelete() {
        return canDelete;
    }

    public void setCanDelete(boolean canDelete) {
        this.canDelete = canDelete;
    }
}
