package com.norletia.picqas.model;

/**
 * Answer to a request for a teacher's explanation. Only its arrival is used; no caller reads its
 * members.
 */
public class RequestTeacherModel {
}
