package com.alvevan;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Annotation with binary retention (same as ClassRetention)
 *
 */
@Retention(RetentionPolicy.CLASS) public @interface BinaryRetention {}
