/*
 * Activity that only runs the base onCreate; it sets no layout and does nothing else.
 */
package com.norletia.picqas;

import android.app.Activity;
import android.os.Bundle;

public class LogoCameraActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
