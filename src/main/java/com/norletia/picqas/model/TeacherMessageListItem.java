package com.norletia.picqas.model;

/**
 * One comment or reply row. Its parentMessage is the same type, so a reply can carry its parent's
 * full record inside it.
 */
public class TeacherMessageListItem {

	public String id;// 自己的id

	public String replyId;// 回复我的id

	public String emojiContent;// 老师动态表情

	public String studentId;// 学生Id

	public String studentName;// 学生名字

	public int studentGender;// 学生性别

	public String studentImageUrl;// 学生头像

	public String teacherId;// 老师Id

	public String teacherName;// 老师名字

	public int teacherGender;// 老师性别

	public String teacherImageUrl;// 老师头像

	public int type;// 动作类型

	public String createTimeListStr;// 列表显示时间

	public String createTimeDetailStr;// 详情显示时间

	public long createTime;// 创建时间

	public long updateTime;//更新时间
	
	/**
	 * Each level holds its own parent, so a chain of parents is only as deep as the data that was
	 * put in it.
	 */
	public TeacherMessageListItem parentMessage;//父回复

	public int floor;//当前楼层
	
	public int replyFloor;//楼中楼
	
	public boolean canDelete;//是否可以删除
	
	public int replyCount;//楼中楼条数
}
