package com.norletia.picqas.data;

import java.util.ArrayList;

/**
 * Post shown as the data of a dynamic. The counts and vote fields are public because the adapter
 * reads and changes them directly; id is public for the same reason and is set with setId.
 */
public class DynamicPost {

    public String id;
    private String content;
    public int reply_count;
    public int support_count;
    /**
     * Image URLs in the order they were added; LearnCircleAPI adds at most four.
     */
    private ArrayList<String> imageUrls = new ArrayList<String>();

    public String createTime;
    public String createTimeDetailStr;
    public int countComment;
    public int countUpVote;
    /**
     * True while the current user may still up-vote the post.
     */
    public boolean canUpVote;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setReplyCount(int replyCount) {
        this.reply_count = replyCount;
    }

    public void setSupportCount(int supportCount) {
        this.support_count = supportCount;
    }

    public ArrayList<String> getImageUrls() {
        return imageUrls;
    }

    public void addStringItemToList(String imageUrl) {
        imageUrls.add(imageUrl);
    }
}
