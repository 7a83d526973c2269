package com.norletia.picqas.model;

/**
 * Holds one conversation entry in a list: the teacher, the teacher offer, the last message and an
 * unread count kept as a string.
 */
public class InteractionStudyListItem {
    public String teacherId;
    public String teacherName;
    public String teacherNick;
    public String teacherAvatarUrl;
    public String teacherOfferId;
    public String teacherOfferType;
    public String teacherOfferDesc;
    public String msgType;
    public String content;
    public String createTime;
    public int teacherStar;
    public int teacherIdentify;
    public String unReadMessageNumber;
    public String dialogType;

    /**
     * These four names match the SendStatus column keys text, text_state, photo_path and
     * photo_state in InteractionListTable.
     */
    public String text;
    public String textState;
    public String photoPath;
    public String photoState;
    
}
