package com.norletia.picqas.model;

/**
 * Element of HotLessonModel.result. No code reads its fields.
 */
public class Curriculum {
}
