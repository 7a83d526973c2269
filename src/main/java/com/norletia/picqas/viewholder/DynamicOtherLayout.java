/*
 * Keeps a growable list of RelativeLayouts, which starts empty when the holder is created.
 */
package com.norletia.picqas.viewholder;

import android.widget.RelativeLayout;

import java.util.ArrayList;

public class DynamicOtherLayout {
    public ArrayList<RelativeLayout> layoutList = new ArrayList<>();
}
