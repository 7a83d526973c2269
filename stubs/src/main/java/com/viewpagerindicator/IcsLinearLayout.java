/*
 * Stand-in for IcsLinearLayout of the customised ViewPagerIndicator fork (com.viewpagerindicator;
 * not served by Maven Central): a horizontal LinearLayout that takes its look (divider, padding,
 * background ...) from the style the given theme attribute points to.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.widget.LinearLayout;

class IcsLinearLayout extends LinearLayout {

    IcsLinearLayout(Context context, int themeAttr) {
        super(context, null, themeAttr);
        setOrientation(HORIZONTAL);
    }
}
