package com.norletia.picqas.model;

/**
 * A circle message, stored by MessageDao in the cirlce_message table (UserMessage.Columns.URI).
 * The column names differ from the field names: profileImageUrl is stored as avatarURL, type as
 * replyType and userId as userID.
 */
public class MsgContent {

	private String topicID;

	private String profileImageUrl;

	private String nickName;

	private String content;

	private long replyTime;

	private int type;

	private int status;

	private String userId;

	public String getTopicID() {
		return topicID;
	}

	public void setTopicID(String topicID) {
		this.topicID = topicID;
	}

	public String getProfileImageUrl() {
		return profileImageUrl;
	}

	public void setProfileImageUrl(String profileImageUrl) {
		this.profileImageUrl = profileImageUrl;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getReplyTime() {
		return replyTime;
	}

	public void setReplyTime(long replyTime) {
		this.replyTime = replyTime;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
