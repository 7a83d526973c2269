package com.norletia.picqas.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A post (or a reply, status 4) of the learning circle, stored as a row of the circle table and
 * passed to CircleDetailActivity as the Parcelable extra "object". CircleData maps the fields to
 * the columns; tag_id is the column circle_tag_id.
 */
public class CircleModel implements Parcelable {

	public static final class Columns {

		/**
		 * The content:// style URL for this table
		 */
		public static final Uri URI = Uri
				.parse("content://com.norletia.picqas/circle");
	}

	public String postId;
	public String postTitle;
	public String postContent;
	public String postPic;
	public long postCreateTime;
	public long postUpCount;
	public long postCommentCount;
	public long postPraiseCount;
	public String userId;
	public String userAvatar;
	public String userName;
	public String userGrade;
	/**
	 * 1 boy, 2 girl.
	 */
	public int userGender;
	public String userSchool;
	/**
	 * "true" when the author is a friend.
	 */
	public String is_friend;
	/**
	 * List type of the row (1, 2, 7 for topic lists, 4 for replies).
	 */
	public int status;
	/**
	 * Id of the post replied to; empty for a topic.
	 */
	public String replyId;
	/**
	 * 1 when the user has up-voted the post, else 0.
	 */
	public int isSupport;
	public int topType;
	public int tag_id;
	public long lastmodify;
	public String myReplyContent;
	public String title;
	/**
	 * The image URL list as one string, e.g. "[url1, url2]".
	 */
	public String imageUrls;

	public CircleModel() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The order here must match CREATOR.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(postId);
		dest.writeString(postTitle);
		dest.writeString(postContent);
		dest.writeString(postPic);
		dest.writeLong(postCreateTime);
		dest.writeLong(postUpCount);
		dest.writeLong(postCommentCount);
		dest.writeLong(postPraiseCount);
		dest.writeString(userId);
		dest.writeString(userAvatar);
		dest.writeString(userName);
		dest.writeString(userGrade);
		dest.writeInt(userGender);
		dest.writeString(userSchool);
		dest.writeString(is_friend);
		dest.writeInt(status);
		dest.writeString(replyId);
		dest.writeInt(isSupport);
		dest.writeInt(topType);
		dest.writeInt(tag_id);
		dest.writeLong(lastmodify);
		dest.writeString(myReplyContent);
		dest.writeString(title);
		dest.writeString(imageUrls);
	}

	public static final Creator<CircleModel> CREATOR = new Creator<CircleModel>() {
		@Override
		public CircleModel createFromParcel(Parcel source) {
			CircleModel model = new CircleModel();
			model.postId = source.readString();
			model.postTitle = source.readString();
			model.postContent = source.readString();
			model.postPic = source.readString();
			model.postCreateTime = source.readLong();
			model.postUpCount = source.readLong();
			model.postCommentCount = source.readLong();
			model.postPraiseCount = source.readLong();
			model.userId = source.readString();
			model.userAvatar = source.readString();
			model.userName = source.readString();
			model.userGrade = source.readString();
			model.userGender = source.readInt();
			model.userSchool = source.readString();
			model.is_friend = source.readString();
			model.status = source.readInt();
			model.replyId = source.readString();
			model.isSupport = source.readInt();
			model.topType = source.readInt();
			model.tag_id = source.readInt();
			model.lastmodify = source.readLong();
			model.myReplyContent = source.readString();
			model.title = source.readString();
			model.imageUrls = source.readString();
			return model;
		}

		@Override
		public CircleModel[] newArray(int size) {
			return new CircleModel[size];
		}
	};
}
