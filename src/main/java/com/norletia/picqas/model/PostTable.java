/*
 * Names the postlist table, its content URI and the column names for author and topic data,
 * grouped in the nested Author and Topic classes. The class holds only constants. The URI path is
 * written as the literal postlist rather than built from TABLE_NAME, so renaming the table means
 * changing both.
 */
package com.norletia.picqas.model;

import android.net.Uri;

public class PostTable {
    public static final String TABLE_NAME = "postlist";

    public static final class PostColumns {
        public static final Uri POSTLISTURI = Uri.parse("content://"
                + "com.norletia.picqas" + "/postlist");

        /**
         * Every author column name starts with author_, so these can sit in the same row as the
         * topic columns.
         */
        public static class Author {
            public static final String AUTHOR_ID = "author_id";
            public static final String AUTHOR_LOGINNAME = "author_login_name";
            public static final String AUTHOR_GENDER = "author_gender";
            public static final String AUTHOR_PROFILE_IMAGE_URL = "author_profile_image_url";
            public static final String AUTHOR_EDU_GRADE = "author_edu_grade";
        }

        public static class Topic {
            /**
             * Uses the _id name for the row key, as Android cursor adapters expect.
             */
            public static final String ID = "_id";
            // 作者id
            public static final String AUTHOR_ID = "author_id";
            // content
            public static final String CONTENT = "content";
            // 主帖类型：0图文；1音频
            public static final String TYPE = "type";
            // 主帖创建时间
            public static final String CREATE_TIME = "createtime";
            // 最新回复时间
            public static final String LAST_MODIFY = "lastmodify";
            // 回复总数
            public static final String REPLY_COUNT = "reply_count";
            // 回复人总数
            public static final String REPLY_USER_COUNT = "reply_user_count";
            // 主帖标题
            public static final String SUBJECT = "subject";
            // 主帖类型：0普通；1加精
            public static final String TOP_TYPE = "top_type";
            // 主帖音频Url
            public static final String URL = "url";
            // 最佳回复用户Id
            public static final String BEST_REPLY_USERID = "best_reply_userid";
            // 悬赏分数
            public static final String POST_SCORE = "score";
            // 删除时间
            public static final String OUTTIME = "outtime";
            // 是否被采纳
            public static final String IS_ACCEPT = "is_accept";
            // 年级
            public static final String GRADE = "grade";
            // 是否是自己的
            public static final String ISSELF = "isself";
        }
    }
}
