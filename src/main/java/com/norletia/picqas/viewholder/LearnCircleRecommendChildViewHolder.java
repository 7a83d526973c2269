/*
 * Wraps a single ImageView field, named child, and nothing else.
 */
package com.norletia.picqas.viewholder;

import android.widget.ImageView;

public class LearnCircleRecommendChildViewHolder {
    public ImageView child;
}
