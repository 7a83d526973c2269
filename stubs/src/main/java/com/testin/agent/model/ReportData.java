/* Stand-in for the Testin crash agent's report record (not served): holds what was passed in. */
package com.testin.agent.model;

public class ReportData {

    private final int code;
    private final int type;
    private final String tag;
    private final String title;
    private final String message;
    private final long time;

    public ReportData(int code, int type, String tag, String title, String message, long time) {
        this.code = code;
        this.type = type;
        this.tag = tag;
        this.title = title;
        this.message = message;
        this.time = time;
    }

    /** The report kind as text: "10" crash, "11" exception. */
    public String getType() {
        return String.valueOf(type);
    }

    public int getCode() {
        return code;
    }

    public String getTag() {
        return tag;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public long getTime() {
        return time;
    }
}
