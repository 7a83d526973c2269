/*
 * Declares an empty class with no fields or methods.
 */
package com.norletia.picqas.model;

public class TeacherShareExercies {
}
