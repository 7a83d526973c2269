package com.norletia.picqas.model;

public class PubReplyMode {
	public long create_at;
	public String author_id;
	public String author_mobile;
	/**
	 * content is typed Object, so callers must check its runtime type before use.
	 */
	public Object content;
}
