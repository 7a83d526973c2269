package com.norletia.picqas.model;

/**
 * One whiteboard file to download or play: the board id, the file type (e.g. "screen", "mp4")
 * and its URL.
 */
public class DownLoad {

	public String wbId;

	public String fileType;

	public String fileUrl;
}
