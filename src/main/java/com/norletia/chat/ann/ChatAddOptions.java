/*
 * Declares the two int choices for what a chat add action targets, a course group or a friend.
 */
package com.norletia.chat.ann;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef({ChatAddOptions.ADD_COURSE_GROUP, ChatAddOptions.ADD_FRINED})
@Retention(RetentionPolicy.SOURCE)
public @interface ChatAddOptions {


    int ADD_COURSE_GROUP = 0;
    int ADD_FRINED = 1;
}
