/*
 * Author with gender as a string, where Author uses an int.
 */
package com.norletia.picqas.model;

public class AuthorNew {
    public String _id;
    public String name;
    public String loginname;
    public String gender;
    public String edu_grade;
    public String profile_image_url;//用户头像的链接
}
