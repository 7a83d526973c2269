package com.norletia.picqas.model;

/**
 * Answer to following several teachers at once. Only its arrival is used; no caller reads its
 * members.
 */
public class TeacherBatchFollowModel {
}
