/*
 * Bundles a list of selected paths, content text, a urls string, an index and a sync-check flag,
 * all of them public and set directly.
 */
package com.norletia.picqas.event;

import java.util.ArrayList;

/**
 * 作为上传一套图片后的回调广播通知
 *
 */
public class UploadCirclePicsEvent {
    public ArrayList<String> selectPathes;
    public String content;
    public String urls;
    public  int  index;
    public boolean isSyncCheck;
}
