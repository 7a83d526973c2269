/*
 * Holds the shared header views of a feed item: a delete area and the title, invide_time and
 * content text views.
 */
package com.norletia.picqas.viewholder;

import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 最上面公共部分
 *
 */
public class DynamicCommonViewHolder {
    public LinearLayout ll_common_delete;
    public TextView title;
    public TextView invide_time;
    public TextView content;
}
