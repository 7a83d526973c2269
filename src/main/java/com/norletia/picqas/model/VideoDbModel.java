/*
 * Maps one video to a local video table: Columns gives the content URI and column names, and the
 * fields hold a row's values with non-null defaults. It is Parcelable, writing nine fields in a
 * fixed order that createFromParcel reads back in that same order.
 */
package com.norletia.picqas.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class VideoDbModel implements Parcelable {
	
	public static final class Columns {

		/**
		 * The content:// style URL for this table
		 */
		public static final Uri URI = Uri
				.parse("content://com.norletia.picqas/video");

		/**
		 * <P>
		 * Type: Long
		 * </P>
		 */
		public static final String _ID = "_id";
		
		/*
		 * <P>
		 * Type: TEXT
		 * </P>
		 * video name
		 */
		public static final String VIDEO_NAME="videoName";
		
		/*
		 * <P>
		 * Type: TEXT
		 * </P>
		 * video description
		 */
		public static final String VIDEO_DESCRIPTION="description";
		
		/*
		 * <P>
		 * Type: TEXT
		 * </P>
		 * video id
		 */
		public static final String VIDEO_ID="videoId";
		
		public static final String VIDEO_COMMENT_NUM="videoCommentNum";
		
		public static final String VIDEO_TIME="videoTime";
		
		public static final String VIDEO_PHOTO="videoPhoto";
		
		/**
		 * Column names do not all match field names: VIDEO_TYPE is "type" and VIDEO_DESCRIPTION is
		 * "description", while VIDEO_NAME is "videoName" for the name field.
		 */
		public static final String VIDEO_TYPE ="type";
		
		public static final String VIDEO_URL ="videoUrl";
		
		
	}
	public static final String TABLE_NAME = "video";
	
	/**
	 * String fields start as empty strings rather than null, but unparceling assigns whatever was
	 * written, so a null set before parceling comes back null.
	 */
	public String videoId ="";
	
	public String url ="";
	
	public String name ="";
	
	public String photo ="";
	
	public int isNew = 1;
	
	public int time = 0;
	
	public int commentNum =0;

	public int type = 0;
	
	public String description = "";

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// Order: videoId, url, name, photo, isNew, time, commentNum, type, description.
		parcel.writeString(videoId);
		parcel.writeString(url);
		parcel.writeString(name);
		parcel.writeString(photo);
		parcel.writeInt(isNew);
		parcel.writeInt(time);
		parcel.writeInt(commentNum);
		parcel.writeInt(type);
		parcel.writeString(description);
	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

		@Override
		public VideoDbModel createFromParcel(Parcel source) {
			VideoDbModel module = new VideoDbModel();
			module.videoId = source.readString();
			module.url = source.readString();
			module.name = source.readString();
			module.photo = source.readString();
			module.isNew = source.readInt();
			module.time = source.readInt();
			module.commentNum = source.readInt();
			module.type = source.readInt();
			module.description = source.readString();
			return module;
		}

		@Override
		public VideoDbModel[] newArray(int size) {
			return new VideoDbModel[size];
		}
	};
}
