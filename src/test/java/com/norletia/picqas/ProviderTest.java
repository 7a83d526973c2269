/*
 * Runs the app's content provider through the application's ContentResolver, the same path the
 * app's components take, and checks the WeChat refresh broadcast under Robolectric. The first test
 * fills the problem table with bulkInsert and the answer table with insert. It then reads the
 * problem_answer join and changes rows with update and delete. The last test sends an unknown path
 * and a single-row URI to query, insert and delete, and expects each call to throw
 * IllegalArgumentException. The problem helper builds the row values that every insert uses.
 */
package com.norletia.picqas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's content provider (data.Provider), used through a ContentResolver as the app's other
 * components use it, and the WeChat registration receiver.
 */
@RunWith(RobolectricTestRunner.class)
public class ProviderTest {
    /**
     * Only these three collection paths are accepted; anUnknownTableOrARowUriIsRefused shows that
     * any other path, or one of these with an id appended, is refused.
     */
    private static final Uri PROBLEMS = Uri.parse("content://com.norletia.picqas/problem");
    private static final Uri ANSWERS = Uri.parse("content://com.norletia.picqas/answer");
    private static final Uri PROBLEMS_WITH_ANSWERS = Uri.parse("content://com.norletia.picqas/problem_answer");

    @Test
    public void questionsAndAnswersAreStoredQueriedJoinedUpdatedAndDeleted() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Both rows get status 1. Only img-2 is moved to status 2 further down, so deleting by
        // status 1 removes img-1 alone.
        assertEquals(2, resolver.bulkInsert(PROBLEMS, new ContentValues[] {problem("img-1", 1), problem("img-2", 1)}));
        ContentValues answer = new ContentValues();
        answer.put("image_id", "img-2");
        answer.put("questionAnswer", "x = 3");
        assertTrue(resolver.insert(ANSWERS, answer) != null);

        // Sorting by image_uuid puts img-1 first. A problem with no answer still comes back (two
        // rows, not one), with questionAnswer null.
        try (Cursor joined = resolver.query(PROBLEMS_WITH_ANSWERS, new String[] {"image_uuid", "questionAnswer"},
                null, null, "image_uuid")) {
            assertEquals(2, joined.getCount());
            joined.moveToFirst();
            assertTrue(joined.isNull(1));
            joined.moveToNext();
            assertEquals("x = 3", joined.getString(1));
        }

        ContentValues answered = new ContentValues();
        answered.put("status", 2);
        // After this update only img-1 still has status 1. The delete therefore removes exactly
        // one row and leaves img-2 with status 2.
        assertEquals(1, resolver.update(PROBLEMS, answered, "image_uuid = ?", new String[] {"img-2"}));
        assertEquals(1, resolver.delete(PROBLEMS, "status = ?", new String[] {"1"}));
        try (Cursor left = resolver.query(PROBLEMS, new String[] {"image_uuid", "status"}, null, null, null)) {
            assertEquals(1, left.getCount());
            left.moveToFirst();
            assertEquals("img-2", left.getString(0));
            assertEquals(2, left.getInt(1));
        }
    }

    @Test
    public void weChatsRefreshBroadcastRegistersTheAppWithWeChat() {
        // The count is taken before the broadcast, so registrations made earlier in the same JVM
        // do not change what is asserted.
        int before = WXAPIFactory.registrations().size();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
        // The receiver runs on the main looper. Idling it delivers the broadcast before the count
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before + 1, WXAPIFactory.registrations().size());
        assertEquals("YOUR_WECHAT_APP_ID", WXAPIFactory.registrations().get(before));
    }

    // ---- the rules these rest on ----------------------------------------------------------------

    @Test
    public void anUnknownTableOrARowUriIsRefused() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // The second URI is the problem path with "/1" appended. Row URIs are refused just like
        // the unknown table.
        Uri[] refused = {Uri.parse("content://com.norletia.picqas/nothing"), Uri.withAppendedPath(PROBLEMS, "1")};
        for (Uri uri : refused) {
            try {
                resolver.query(uri, null, null, null, null);
                fail("query " + uri);
            } catch (IllegalArgumentException expected) {
                // refused
            }
            try {
                // The values are a valid problem row, so the refusal can only come from the URI.
                resolver.insert(uri, problem("img-3", 1));
                fail("insert " + uri);
            } catch (IllegalArgumentException expected) {
                // refused
            }
            try {
                resolver.delete(uri, null, null);
                fail("delete " + uri);
            } catch (IllegalArgumentException expected) {
                // refused
            }
        }
    }

    /**
     * Builds the values of one problem row. timeStamp comes from the wall clock; no assertion
     * reads it.
     */
    private static ContentValues problem(String imageUuid, int status) {
        ContentValues v = new ContentValues();
        v.put("image_uuid", imageUuid);
        v.put("status", status);
        v.put("timeStamp", System.currentTimeMillis());
        return v;
    }
}
