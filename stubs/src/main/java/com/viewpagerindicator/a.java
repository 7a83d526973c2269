/*
 * Stand-in for `a`, the obfuscated name under which the customised ViewPagerIndicator fork
 * (com.viewpagerindicator; not served by Maven Central) exposes IconPagerAdapter to the app.
 */
package com.viewpagerindicator;

public interface a extends IconPagerAdapter {

    /** The page the adapter's pager shows now. */
    int getCurrentIndex();
}
