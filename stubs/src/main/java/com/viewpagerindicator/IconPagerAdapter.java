/*
 * Stand-in for IconPagerAdapter of the customised ViewPagerIndicator fork (com.viewpagerindicator;
 * Maven Central serves it only as apklib sources): a pager source that has an icon per page.
 */
package com.viewpagerindicator;

public interface IconPagerAdapter {
    /** Drawable resource id of the icon for the page at the index. */
    int getIconResId(int index);

    int getCount();
}
