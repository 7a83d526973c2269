/*
 * Follows the first launch, from the launcher intent to the guide screen, its enter button, and
 * Home opening with four tabs and the camera tab checked. Native graphics mode lets show() draw
 * each screen into a real bitmap, which is written as a PNG under target next to a printout of the
 * screen's visible texts.
 */
package com.norletia.picqas;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubs.server.StubServer;

/**
 * The start: the launcher's GuideActivity, its enter button, then Home with its four tabs. Each
 * screen's texts are printed and the window saved as target/start-guide.png and start-home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    private static StubServer server;

    @BeforeClass
    public static void startBackend() throws Exception {
        server = Backend.server();
    }

    @Test
    public void launcherGuideEntersHomeWithFourTabs() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launcher entry must point at GuideActivity; the same intent then builds the guide.
        assertEquals(GuideActivity.class.getName(), launch.getComponent().getClassName());
        Activity guide = Robolectric.buildActivity(GuideActivity.class, launch).setup().get();
        show(guide, "guide");

        guide.findViewById(R.id.guide_enter).performClick();
        // Robolectric only records started activities, so Home is built from the recorded intent.
        Intent next = shadowOf(guide).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        RadioGroup tabs = (RadioGroup) home.findViewById(R.id.rg_tab);
        assertEquals(4, tabs.getChildCount());
        assertEquals(R.id.rb_camera, tabs.getCheckedRadioButtonId());
        show(home, "home");
    }

    /** Prints the screen's visible texts and saves its window as target/start-NAME.png. */
    private static void show(Activity activity, String name) throws Exception {
        // Idling first lets posted layout and loading work finish, so both the texts and the
        // picture show the settled screen.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("[start] " + activity.getClass().getSimpleName() + ":" + texts);
        // setup() has laid out the decor view, so its width and height size the bitmap; a zero
        // size would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory of the test run, and the target directory
        // must already exist or the stream cannot be opened.
        OutputStream out = new FileOutputStream("target/start-" + name + ".png");
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // A hidden or gone view is skipped together with all of its children, so only what the
        // user sees is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
