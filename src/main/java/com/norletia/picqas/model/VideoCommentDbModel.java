/*
 * Maps one video comment to a local videoComment table: Columns gives the content URI, column
 * names and a newest-first sort order, while the fields hold one row's values. It is also
 * Parcelable, with writeToParcel and createFromParcel handling the eight fields in one shared
 * order.
 */
package com.norletia.picqas.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class VideoCommentDbModel implements Parcelable {
	public static final class Columns {

		/**
		 * The content:// style URL for this table
		 */
		public static final Uri URI = Uri
				.parse("content://com.norletia.picqas/videoComment");

		/**
		 * <P>
		 * Type: Long
		 * </P>
		 */
		public static final String _ID = "_id";

		public static final String POST_ID="postId";
		
		public static final String POST_CONTENT="postContent";
		
		public static final String POST_CREATETIME= "postCreateTime";
		
		/**
		 * The column name is all lower case, "userid", unlike the userId field, so code copying
		 * between them has to use this constant.
		 */
		public static final String USER_ID="userid";
		
		public static final String USER_NAME="userName";
		
		public static final String USER_AVATAR="userAvatar";
		
		public static final String USER_GENDER="userGender";
		
		public static final String VIDEO_ID="videoId";
		
	    /**
	     * Sorts by creation time descending, so the newest comment comes first.
	     */
	    public static final String SORT_ORDER = POST_CREATETIME + " DESC";
	}
	public static final String TABLE_NAME = "videoComment";
	
	public String postId;
	
	public String postContent;
	
	public long postCreateTime;
	
	public String userId;
	
	public String userName;
	
	public String userAvatar;
	
	public int userGender;
	
	public String videoId;
	

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// Order is postId, postContent, postCreateTime, userId, userName, userAvatar, userGender,
		// videoId; createFromParcel reads the same sequence.
		parcel.writeString(postId);
		parcel.writeString(postContent);
		parcel.writeLong(postCreateTime);
		parcel.writeString(userId);
		parcel.writeString(userName);
		parcel.writeString(userAvatar);
		parcel.writeInt(userGender);
		parcel.writeString(videoId);
		
	}

	/**
	 * Generic creator, so callers get typed VideoCommentDbModel objects and arrays.
	 */
	public static final Parcelable.Creator<VideoCommentDbModel> CREATOR = new Parcelable.Creator<VideoCommentDbModel>() {

		@Override
		public VideoCommentDbModel createFromParcel(Parcel source) {
			VideoCommentDbModel module = new VideoCommentDbModel();
			module.postId = source.readString();
			module.postContent = source.readString();
			module.postCreateTime = source.readLong();
			module.userId = source.readString();
			module.userName = source.readString();
			module.userAvatar = source.readString();
			module.userGender = source.readInt();
			module.videoId = source.readString();
			return module;
		}

		@Override
		public VideoCommentDbModel[] newArray(int size) {
			return new VideoCommentDbModel[size];
		}
	};

}
