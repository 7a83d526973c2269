package com.alvevan;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Annotation with class retention
 */
@Retention(RetentionPolicy.CLASS) public @interface ClassRetention {}
