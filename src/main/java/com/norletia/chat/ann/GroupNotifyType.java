package com.norletia.chat.ann;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * desc:群通知
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface GroupNotifyType {

    /**
     * 创建群
     */
    int IM_GROUP_NOTIFY_TYPE_CREATE = 1;
    /**
     * 解散群
     */
    int IM_GROUP_NOTIFY_TYPE_DISSOLVE = 2;
    /**
     * 添加成员
     */
    int IM_GROUP_NOTIFY_TYPE_ADD_MEMBER = 3;
    /**
     * 删除成员
     */
    int IM_GROUP_NOTIFY_TYPE_REMOVE_MEMBER = 4;
    /**
     * 退出群
     */
    int IM_GROUP_NOTIFY_TYPE_MEMBER_QUIT = 5;
    /**
     * 更新群名
     */
    int IM_GROUP_NOTIFY_TYPE_UPDATE_TITLE = 6;
    /**
     * 更新公告
     */
    int IM_GROUP_NOTIFY_TYPE_UPDATE_NOTICE = 7;
    /**
     * 更新群头像
     */
    int IM_GROUP_NOTIFY_TYPE_UPDATE_AVATAR = 8;
}
