package com.norletia.picqas.model;

/**
 * gender is an int code here, while AuthorNew keeps it as a String.
 */
public class Author {
    public String _id;
    public String name;
    public String edu_school;
    public String edu_grade;
    public String loginname;
    public String is_friend;
    public int gender ;//0 ；男 1；女 2；爸爸 3：妈妈 4：其他
    public String profile_image_url;//用户头像的链接
}
