/* Stand-in for libGDX gdx-backend-android's AndroidApplicationConfiguration (1.9.5, not served).
 * The callers only create one with its defaults and pass it to initializeForView. */
package com.badlogic.gdx.backends.android;

public class AndroidApplicationConfiguration {
}
