package com.norletia.picqas.model;

import java.util.ArrayList;

/**
 * One recommended special (theme) of the learning circle. The three counts are changed in place
 * when the user shares, praises or comments. A blank item (new RecommendSpecialItem()) marks the
 * start of the second page in the list.
 */
public class RecommendSpecialItem {

	public String special_id;

	public String special_title;

	public String special_content;

	/**
	 * Poster image of the special.
	 */
	public String special_title_url;

	/**
	 * true while the current user may still praise it.
	 */
	public boolean can_praise;

	public long praise_count;

	public long share_count;

	public long reply_count;

	/**
	 * The related items shown as a grid under the poster.
	 */
	public ArrayList<SpecialChildItem> picture;
}
