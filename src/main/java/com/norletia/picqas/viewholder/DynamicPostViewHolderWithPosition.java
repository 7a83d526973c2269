/*
 * Pairs a post holder with an int position through plain getters and setters. Position defaults to
 * 0 and the holder to null until their setters run; neither setter checks its argument.
 */
package com.norletia.picqas.viewholder;

public class DynamicPostViewHolderWithPosition{
    private DynamicPostViewHolder postViewHolder;
    private int position;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public DynamicPostViewHolder getDynamicPostViewHolder() {
        return postViewHolder;
    }

    public void setDynamicPostViewHolder(DynamicPostViewHolder postViewHolder) {
        this.postViewHolder = postViewHolder;
    }
}
