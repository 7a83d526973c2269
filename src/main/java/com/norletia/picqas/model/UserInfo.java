/*
 * Holds a signed-in user's profile, statistics and push-notification switches, and adapts them to
 * the ABCUserInfo base type: getUid, getDisplayName and getAvatarUrl read user_id, loginname and
 * profile_image_url, and their setters write those same fields, so both accessor sets share one
 * value. Every other member is a plain getter or setter over a private field, and the class is
 * Serializable with a fixed serialVersionUID.
 */
package com.norletia.picqas.model;

import com.norletia.im.mo.ABCUserInfo;

import java.io.Serializable;

public class UserInfo extends ABCUserInfo implements Serializable {
	/**
	 * A fixed value lets Java serialization accept stored copies across compatible field changes;
	 * changing it makes previously serialized objects fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Public field read and written directly, not through accessors like the other profile data.
	 */
	public long vip_expire_time;

	/**
	 * The nine push switches below default to false until set, each through its own is/set pair.
	 */
	private boolean score_push_config;
	//官方提问答复消息推送
	private boolean question_answer_voice_config;
	//官方营销信息推送
	private boolean operation_push_config;
	//精英话题推送
	private boolean hottopic_push_config;
	//精英帖推送
	private boolean hotspecial_push_config;
	//有人进入我的话题
	private boolean my_entertopic_msg_config;
	//有人回答我的提问
	private boolean my_answer_msg_config;
	//我提的问被采纳
	private boolean my_ask_msg_config;
	//收到新消息
	private boolean communication_msg_config;
	
	/**
	 * Returns vip_type, the same field that setIsvip writes.
	 */
	public String getVipType() {
		return vip_type;
	}
	/**
	 * Despite the parameter name, the string is stored as vip_type and read back by getVipType.
	 */
	public void setIsvip(String isvip) {
		this.vip_type = isvip;
	}

	private String vip_type;

	/**
	 * Separate from invite_code: setInvitedCode and getInvitedCode touch only this field, while
	 * getInvite_code and setInvite_code touch only invite_code, so a value set through one pair is
	 * not seen by the other.
	 */
	private String invited_code;

	/**
	 * Each is/set pair reads or writes exactly one push flag, with no side effects.
	 */
	public boolean isScore_push_config() {
		return score_push_config;
	}
	public void setScore_push_config(boolean score_push_config) {
		this.score_push_config = score_push_config;
	}
	public boolean isQuestion_answer_voice_config() {
		return question_answer_voice_config;
	}
	public void setQuestion_answer_voice_config(boolean question_answer_voice_config) {
		this.question_answer_voice_config = question_answer_voice_config;
	}
	public boolean isOperation_push_config() {
		return operation_push_config;
	}
	public void setOperation_push_config(boolean operation_push_config) {
		this.operation_push_config = operation_push_config;
	}
	public boolean isHottopic_push_config() {
		return hottopic_push_config;
	}
	public void setHottopic_push_config(boolean hottopic_push_config) {
		this.hottopic_push_config = hottopic_push_config;
	}
	public boolean isHotspecial_push_config() {
		return hotspecial_push_config;
	}
	public void setHotspecial_push_config(boolean hotspecial_push_config) {
		this.hotspecial_push_config = hotspecial_push_config;
	}
	public boolean isMy_entertopic_msg_config() {
		return my_entertopic_msg_config;
	}
	public void setMy_entertopic_msg_config(boolean my_entertopic_msg_config) {
		this.my_entertopic_msg_config = my_entertopic_msg_config;
	}
	public boolean isMy_answer_msg_config() {
		return my_answer_msg_config;
	}
	public void setMy_answer_msg_config(boolean my_answer_msg_config) {
		this.my_answer_msg_config = my_answer_msg_config;
	}
	public boolean isMy_ask_msg_config() {
		return my_ask_msg_config;
	}
	public void setMy_ask_msg_config(boolean my_ask_msg_config) {
		this.my_ask_msg_config = my_ask_msg_config;
	}
	public boolean isCommunication_msg_config() {
		return communication_msg_config;
	}
	public void setCommunication_msg_config(boolean communication_msg_config) {
		this.communication_msg_config = communication_msg_config;
	}
	
	public void setInvitedCode(String invitedcode)
	{
		this.invited_code=invitedcode;
	}
	public String getInvitedCode()
	{
		return this.invited_code;
	}
	
	/**
	 * Region ids default to 0 until set.
	 */
	private int area_id;
	
	private int province_id;
	
	public int getArea_id() {
		return area_id;
	}
	public void setArea_id(int area_id) {
		this.area_id = area_id;
	}
	public int getProvince_id() {
		return province_id;
	}
	public void setProvince_id(int province_id) {
		this.province_id = province_id;
	}
	/*
	 * 返回参数	is_bind	bol	有无设置过账号和密码 有是true否则为false
返回参数	edu_province	string	省份
返回参数	edu_area	string	区县地区
返回参数	deviceid	string	用户设备号
返回参数	city_id	int	用户所在地区id
返回参数	loginname	string	登陆用户名
返回参数	edu_city	string	市区
返回参数	name	string	用户昵称
返回参数	gender	int	性别  ，为0 表示 未设置；1表示 女性；2表示 男性
返回参数	is_mobilebind	bol	有无设置过手机
返回参数	user_id	string	用户ID
返回参数	edu_grade	string	用户年级
返回参数	edu_school	String	学校名称
返回参数	profile_image_url	string	用户图像
返回参数	edu_class	string	用户班级
返回参数	mobile	string	手机号
返回参数	user_status	string	用户状态
返回参数	edu_grade_id	int	用户年级Id
返回参数	invite_code	String	用户个人推荐码
返回参数	topic_count	int	发言总数
返回参数	accept_count	int	被回复总次数
返回参数	question_count	int	提问量
返回参数	edu_school_id	String	用户学校Id
返回参数	is_info_complete	bol	信息是否完整
	 */
	
	private boolean is_bind;
	private String edu_province;
	private String edu_area;
	private String deviceid;
	private int city_id;
	/**
	 * loginname is also what getDisplayName returns and setDisplayName writes.
	 */
	private String loginname;
	private String edu_city;
	private String name;
	private int gender;
	private boolean is_mobilebind;
	/**
	 * user_id backs both getUser_id and getUid, so setUid and setUser_id overwrite each other.
	 */
	private String user_id;
	private String edu_grade;
	private String edu_school;
	/**
	 * profile_image_url backs both getProfile_image_url and the overridden getAvatarUrl.
	 */
	private String profile_image_url;
	private String edu_class;
	private String mobile;
	private String user_status;
	private int edu_grade_id;
	/**
	 * invite_code is distinct from invited_code; see the note on that field.
	 */
	private String invite_code;
	private int topic_count;
	private int accept_count;
	private int question_count;
	/**
	 * edu_school_id is a String while edu_grade_id is an int.
	 */
	private String edu_school_id;
	private boolean is_info_complete;
	
	//经度
	private int gps_x;
	//纬度
	private int gps_y;
	
	/**
	 * Getter names keep the is_ prefix, giving isIs_bind, so callers must use these exact names.
	 */
	public boolean isIs_bind() {
		return is_bind;
	}
	public void setIs_bind(boolean is_bind) {
		this.is_bind = is_bind;
	}
	public String getEdu_province() {
		return edu_province;
	}
	public void setEdu_province(String edu_province) {
		this.edu_province = edu_province;
	}
	public String getEdu_area() {
		return edu_area;
	}
	public void setEdu_area(String edu_area) {
		this.edu_area = edu_area;
	}
	public String getDeviceid() {
		return deviceid;
	}
	public void setDeviceid(String deviceid) {
		this.deviceid = deviceid;
	}
	public int getCity_id() {
		return city_id;
	}
	public void setCity_id(int city_id) {
		this.city_id = city_id;
	}
	public String getLoginname() {
		return loginname;
	}
	public void setLoginname(String loginname) {
		this.loginname = loginname;
	}
	public String getEdu_city() {
		return edu_city;
	}
	public void setEdu_city(String edu_city) {
		this.edu_city = edu_city;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * Returns the stored int as is; no range check limits it to the codes listed above.
	 */
	public int getGender() {
		return gender;
	}
	public void setGender(int gender) {
		this.gender = gender;
	}
	public boolean isIs_mobilebind() {
		return is_mobilebind;
	}
	public void setIs_mobilebind(boolean is_mobilebind) {
		this.is_mobilebind = is_mobilebind;
	}
	
	
	public String getUser_id() {
		return user_id;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	public String getEdu_grade() {
		return edu_grade;
	}
	public void setEdu_grade(String edu_grade) {
		this.edu_grade = edu_grade;
	}
	public String getEdu_school() {
		return edu_school;
	}
	public void setEdu_school(String edu_school) {
		this.edu_school = edu_school;
	}
	public String getProfile_image_url() {
		return profile_image_url;
	}
	public void setProfile_image_url(String profile_image_url) {
		this.profile_image_url = profile_image_url;
	}
	public String getEdu_class() {
		return edu_class;
	}
	public void setEdu_class(String edu_class) {
		this.edu_class = edu_class;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getUser_status() {
		return user_status;
	}
	public void setUser_status(String user_status) {
		this.user_status = user_status;
	}
	public int getEdu_grade_id() {
		return edu_grade_id;
	}
	public void setEdu_grade_id(int edu_grade_id) {
		this.edu_grade_id = edu_grade_id;
	}
	public String getInvite_code() {
		return invite_code;
	}
	public void setInvite_code(String invite_code) {
		this.invite_code = invite_code;
	}
	public int getTopic_count() {
		return topic_count;
	}
	public void setTopic_count(int topic_count) {
		this.topic_count = topic_count;
	}
	public int getAccept_count() {
		return accept_count;
	}
	public void setAccept_count(int accept_count) {
		this.accept_count = accept_count;
	}
	public int getQuestion_count() {
		return question_count;
	}
	public void setQuestion_count(int question_count) {
		this.question_count = question_count;
	}
	public String getEdu_school_id() {
		return edu_school_id;
	}
	public void setEdu_school_id(String edu_school_id) {
		this.edu_school_id = edu_school_id;
	}
	public boolean isIs_info_complete() {
		return is_info_complete;
	}
	public void setIs_info_complete(boolean is_info_complete) {
		this.is_info_complete = is_info_complete;
	}
	/**
	 * Identity for the base type comes from user_id; it is null until set.
	 */
	@Override
	public String getUid() {
		return user_id;
	}
	/**
	 * Writes user_id, replacing any value set via setUser_id.
	 */
	@Override
	public void setUid(String uid) {
		this.user_id = uid;
	}
	/**
	 * Display name is the login name, not the separate name field.
	 */
	@Override
	public String getDisplayName() {
		return loginname;
	}
	/**
	 * Writes loginname, the field getLoginname also reads.
	 */
	@Override
	public void setDisplayName(String displayname) {
		this.loginname = displayname;
	}
	@Override
	public String getAvatarUrl() {
		return profile_image_url;
	}
	/**
	 * Writes profile_image_url, so getProfile_image_url sees the new value.
	 */
	@Override
	public void setAvatarUrl(String avatarUrl) {
		this.profile_image_url = avatarUrl;
	}
	/**
	 * Always returns null: this class stores no extra data.
	 */
	@Override
	public String getExtra() {
		return null;
	}
	/**
	 * Ignores its argument, so getExtra still returns null afterwards.
	 */
	@Override
	public void setExtra(String extra) {
		
	}
	
	
}
