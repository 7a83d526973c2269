package com.norletia.chat.ann;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Desc:邀请状态
 */
@IntDef({ApplyStatus.STATE_APPLY,ApplyStatus.STATE_AGREE,ApplyStatus.STATE_REJECT,ApplyStatus.STATE_EXIT,ApplyStatus.STATE_EXPIRE})
@Retention(RetentionPolicy.RUNTIME)
public @interface ApplyStatus {

    /**初次申请状态*/
    int STATE_APPLY = 1;
    /**申请成功*/
    int STATE_AGREE = 2;
    /**申请被拒绝*/
    int STATE_REJECT = 3;
    /**退出群*/
    int STATE_EXIT = 4;
    /**申请过期*/
    int STATE_EXPIRE = 5;
}
