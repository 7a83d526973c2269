package com.norletia.picqas.model;

import java.util.ArrayList;

/**
 * Holds an int status, a message and a result with two flags and a list of audio items. Each audio
 * item refers to a TeacherItem.
 */
public class MediaV2DataModel {
	public int status;
	public String msg;
	public MediaV2DataModelItem result;

	public class MediaV2DataModelItem {
		public boolean hasQuest;
		public boolean hasNewAudio;
		public ArrayList<AudioItem> audios;
	}

	/**
	 * A non-static inner class, so building one directly needs an enclosing MediaV2DataModel. It
	 * carries ids, payment and quest flags, a url, an update time as a long, a duration and gold.
	 */
	public class AudioItem {
		public int wb_type;
		public TeacherItem teachItem;
		public int order_id;
		public String id;
		public boolean hasCommentAudio;
		public boolean is_quested;
		public boolean is_pay;
		public String question_id;
		public int type;
		public int copyright;
		public String url;
		public long update_time;
		public int duration;
		public int gold;
	}

	public class TeacherItem {
		public String name;
		public boolean isFollowed;
		public String id;
		public int star;
	}
}
