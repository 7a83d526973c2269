package com.norletia.im.core.message.content;

import android.os.Parcel;

import com.norletia.im.util.ABCParcelUtils;

/**
 * Base of content that carries a file (audio, image, video): the local file and its uploaded
 * url, and for video a thumbnail with its url. The four fields travel in the raw JSON and in the
 * parent part of the parcel, after the fields of ABCMessageContent.
 */
public abstract class ABCMediaContent extends ABCMessageContent {
    private String filePath;
    private String url;
    private String thumbPath;
    private String thumbUrl;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    /**
     * Reads the parent fields, then the media fields, in the order writeParentParcelable writes
     * them.
     */
    @Override
    protected void readParentParcelable(Parcel in) {
        super.readParentParcelable(in);
        filePath = ABCParcelUtils.readFromParcel(in);
        url = ABCParcelUtils.readFromParcel(in);
        thumbPath = ABCParcelUtils.readFromParcel(in);
        thumbUrl = ABCParcelUtils.readFromParcel(in);
    }

    @Override
    protected void writeParentParcelable(Parcel dest) {
        super.writeParentParcelable(dest);
        ABCParcelUtils.writeToParcel(dest, filePath);
        ABCParcelUtils.writeToParcel(dest, url);
        ABCParcelUtils.writeToParcel(dest, thumbPath);
        ABCParcelUtils.writeToParcel(dest, thumbUrl);
    }
}
