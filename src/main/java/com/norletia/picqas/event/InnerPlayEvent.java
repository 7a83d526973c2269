/*
 * Wraps one Intent in a public field that is null until set.
 */
package com.norletia.picqas.event;

import android.content.Intent;

public class InnerPlayEvent {
    public Intent intent;
}
