package com.norletia.picqas.model;

import android.net.Uri;

/**
 * A phone contact, stored as a row of the friend table. FriendData maps the fields to the
 * columns: display_name, photo_thumbnail_uri, account_name, invite_type, contact_id, sort_key,
 * sort_letters, simple_spell, whole_spell, ch_name, merge_type and invite_sms_time_stamp.
 * inviteType is 0 not invited, 1 invited by SMS (at inviteSendSmsTimeStamp), 2 installed.
 */
public class Friend {

	public static final class Columns {

		/**
		 * The content:// style URL for this table
		 */
		public static final Uri URI = Uri
				.parse("content://com.norletia.picqas/friend");
	}

	public int status;
	public String number;
	public String displayName;
	public String photoUri;
	public String accountName;
	public int inviteType;
	public long contactId;
	public String sortKey;
	public String sortLetters;
	public String simpleSpell;
	public String wholeSpell;
	public String chName;
	public int mergeType;
	public long inviteSendSmsTimeStamp;
}
