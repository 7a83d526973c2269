/*
 * A flat record of one teacher's profile: ids, names and avatar, subjects and grades as strings,
 * follow state and follower count, star and point ratings, and organisation flags.
 */
package com.norletia.picqas.model;

public class NearbyTeacherListItem {
  public int teacherIdentify;
  public String subjects;
  public String selfDescription;
  public boolean isFollowed;
  public int totalFollowed;
  public int courseYear;
  public String teacherId;
  public String grades;
  public int gender;
  public String nickname;
  public String avatarUrl;
  public int point;
  public boolean isOrg;
  public String cityName;
  public boolean isOrgTeacher;
  public int star;
  public String name;
}
