package com.norletia.im.core.listener;

/**
 * Result of a media upload. Besides the final success or error it reports the upload progress
 * (0 to 100) of the item being uploaded.
 */
public interface ABCResultUploadCallback<T> extends ABCResultCallback<T> {

    void onProgress(T t, int progress);
}
