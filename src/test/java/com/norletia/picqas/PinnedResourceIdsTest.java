/*
 * Runs one Robolectric test that maps a style id back to its resource entry name and opens a
 * numeric id through an android.resource URI, then reads from the resulting stream.
 */
package com.norletia.picqas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.net.Uri;

import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The code writes two resource ids as numbers; the resources must keep them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PinnedResourceIdsTest {

    @Test
    public void numericIdsInTheCodeResolveToTheirResources() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("ActivityTranslucent",
                context.getResources().getResourceEntryName(com.norletia.im.core.R.style.ActivityTranslucent));
        // HomeActivity's answer notification sound
        Uri sound = Uri.parse("android.resource://" + context.getPackageName() + "/2131165184");
        // A read of more than zero bytes shows the number still names resource content, and the
        // try-with-resources block closes the stream whether the assertion passes or not.
        try (InputStream in = context.getContentResolver().openInputStream(sound)) {
            assertTrue(in.read(new byte[16]) > 0);
        }
    }
}
