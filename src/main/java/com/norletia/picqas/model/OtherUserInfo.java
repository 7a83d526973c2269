/*
 * Holds the profile fields of another user, each read and written through a plain getter and
 * setter with no checks or conversion. Location is stored twice, as names (edu_province, edu_city,
 * edu_area) and as numeric ids (province_id, city_id, area_id), and the grade likewise as
 * edu_grade and edu_grade_id; nothing in the class keeps each pair consistent. Until set, ints are
 * 0, booleans false and strings null.
 */
package com.norletia.picqas.model;

/**
 * 其他用户详情
 */
public class OtherUserInfo {

    private static final long serialVersionUID = 1L;

    private String user_id;// 用户book_id
    private String name;// 用户姓名
    private String mobile;
    private boolean is_mobilebind;// 是否绑定手机
    private String deviceid;// 当前绑定的设备id
    private boolean is_bind;// 是否绑定
    private String profile_image_url;// 头像地址
    private String edu_province;// 省份
    private String edu_city;// 城市
    private String edu_area;// 区域


    /**
     * These are the numeric counterparts of the three location names above; the setters store any
     * int, including 0 or a negative value, unchecked.
     */
    private int province_id;// 省份id
    private int city_id;// 城市id
    private int area_id;// 区域id
    private String edu_school;// 学校名称


    /**
     * Paired with edu_grade below; the two are stored separately and not cross-checked.
     */
    private int edu_grade_id;// 学段id
    private String edu_grade;// 学段(年级)
    private String edu_class;// 班级

    /**
     * setGender stores any int, so a value other than 1 or 0 is kept as given.
     */
    private int gender;// 性别（1男0女）
    private String invite_code;// 邀请码
    private String loginname;// 用户名
    /**
     * Plain counters: setTopic_count and setAccept_count replace the value rather than add to it.
     */
    private int topic_count;// 提问数量
    private int accept_count;// 采纳数量

    // getter and setter method

    public String getUser_id() {
        return user_id;
    }

    /**
     * Overwrites the stored id; a null is accepted and later returned as is by getUser_id.
     */
    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    /**
     * Following the JavaBean pattern, the boolean getter adds an is prefix to the field name, so
     * the property it exposes is is_mobilebind.
     */
    public boolean isIs_mobilebind() {
        return is_mobilebind;
    }

    public void setIs_mobilebind(boolean is_mobilebind) {
        this.is_mobilebind = is_mobilebind;
    }

    public String getDeviceid() {
        return deviceid;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }

    /**
     * Same pattern as isIs_mobilebind: the property name stays is_bind.
     */
    public boolean isIs_bind() {
        return is_bind;
    }

    public void setIs_bind(boolean is_bind) {
        this.is_bind = is_bind;
    }

    public String getProfile_image_url() {
        return profile_image_url;
    }

    public void setProfile_image_url(String profile_image_url) {
        this.profile_image_url = profile_image_url;
    }

    public String getEdu_province() {
        return edu_province;
    }

    public void setEdu_province(String edu_province) {
        this.edu_province = edu_province;
    }

    public String getEdu_city() {
        return edu_city;
    }

    public void setEdu_city(String edu_city) {
        this.edu_city = edu_city;
    }

    public String getEdu_area() {
        return edu_area;
    }

    public void setEdu_area(String edu_area) {
        this.edu_area = edu_area;
    }

    /**
     * Returns the stored id only; it is not looked up from edu_province.
     */
    public int getProvince_id() {
        return province_id;
    }

    public void setProvince_id(int province_id) {
        this.province_id = province_id;
    }

    public int getCity_id() {
        return city_id;
    }

    public void setCity_id(int city_id) {
        this.city_id = city_id;
    }

    public int getArea_id() {
        return area_id;
    }

    public void setArea_id(int area_id) {
        this.area_id = area_id;
    }

    public String getEdu_school() {
        return edu_school;
    }

    public void setEdu_school(String edu_school) {
        this.edu_school = edu_school;
    }

    public int getEdu_grade_id() {
        return edu_grade_id;
    }

    public void setEdu_grade_id(int edu_grade_id) {
        this.edu_grade_id = edu_grade_id;
    }

    /**
     * Returns the stored text only; it is not derived from edu_grade_id.
     */
    public String getEdu_grade() {
        return edu_grade;
    }

    public void setEdu_grade(String edu_grade) {
        this.edu_grade = edu_grade;
    }

    public String getEdu_class() {
        return edu_class;
    }

    public void setEdu_class(String edu_class) {
        this.edu_class = edu_class;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getInvite_code() {
        return invite_code;
    }

    public void setInvite_code(String invite_code) {
        this.invite_code = invite_code;
    }

    public String getLoginname() {
        return loginname;
    }

    public void setLoginname(String loginname) {
        this.loginname = loginname;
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


}
