/*
 * Holds the settings for one message view type: the type id, a span size, a full-width flag and
 * the holder class. It can be filled through the constructor, through the setters, or through
 * Builder, whose build passes its four fields straight to the constructor. Nothing here checks the
 * values.
 */
package com.norletia.imkit.messages;

import com.norletia.im.mo.ABCIMessage;

public class MessageProviderConfig {
    private int viewType;
    private int spanSize;
    private boolean fullWidth;
    private Class<? extends MessageViewHolder<? extends ABCIMessage>> holderClass;

    public MessageProviderConfig(int viewType, int spanSize, boolean fullWidth,
                                 Class<? extends MessageViewHolder<? extends ABCIMessage>> holderClass) {
        this.viewType = viewType;
        this.spanSize = spanSize;
        this.fullWidth = fullWidth;
        this.holderClass = holderClass;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public int getViewType() {
        return viewType;
    }

    public void setSpanSize(int spanSize) {
        this.spanSize = spanSize;
    }

    public int getSpanSize() {
        return spanSize;
    }

    public void setFullWidth(boolean fullWidth) {
        this.fullWidth = fullWidth;
    }

    public boolean isFullWidth() {
        return fullWidth;
    }

    public void setHolderClass(Class<? extends MessageViewHolder<? extends ABCIMessage>> holderClass) {
        this.holderClass = holderClass;
    }

    public Class<? extends MessageViewHolder<? extends ABCIMessage>> getHolderClass() {
        return holderClass;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Fields start at Java defaults, so an unset viewType or spanSize is 0, fullWidth is false and
     * holderClass is null. Each setter returns the builder for chaining, and build can be called
     * again to get separate configs with the same values.
     */
    public static class Builder {
        private int viewType;
        private int spanSize;
        private boolean fullWidth;
        private Class<? extends MessageViewHolder<? extends ABCIMessage>> holderClass;

        public Builder() {
        }

        public Builder viewType(int viewType) {
            this.viewType = viewType;
            return this;
        }

        public Builder spanSize(int spanSize) {
            this.spanSize = spanSize;
            return this;
        }

        public Builder fullWidth(boolean fullWidth) {
            this.fullWidth = fullWidth;
            return this;
        }

        public Builder holderClass(Class<? extends MessageViewHolder<? extends ABCIMessage>> holderClass) {
            this.holderClass = holderClass;
            return this;
        }

        public MessageProviderConfig build() {
            return new MessageProviderConfig(viewType, spanSize, fullWidth, holderClass);
        }
    }
}
