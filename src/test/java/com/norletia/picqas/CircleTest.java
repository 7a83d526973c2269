package com.norletia.picqas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.content.Intent;
import android.view.View;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StubServer;

/** The circle forum and the study topics (jobs.md §H), each job from its route, logged in. */
@RunWith(RobolectricTestRunner.class)
public class CircleTest {
    private static StubServer server;

    @BeforeClass
    public static void startBackend() throws Exception {
        server = Backend.server();
    }

    @Test
    public void circleHomeShowsHotNewAndStarTopics() throws Exception {
        Backend.loggedIn("15017000001");
        server.accounts().addAccount("15017000002", "secret12");
        String hot = server.circle().addTopic("15017000002", "热门的帖子");
        server.circle().support("15017000002", hot);
        String star = server.circle().addTopic("15017000002", "小黄星的帖子");
        server.circle().star(star);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Intent next = LoginAccountTest.tapInMineTab(home, R.id.tv_enter);
        assertEquals(EnterCircleActivityNew.class.getName(), next.getComponent().getClassName());
        EnterCircleActivityNew circle = Robolectric.buildActivity(EnterCircleActivityNew.class, next).setup().get();

        List<String> hotTab = contents(waitForTopic(circle, 1, "小黄星的帖子"));
        assertTrue(hotTab.indexOf("热门的帖子") < hotTab.indexOf("小黄星的帖子"));
        circle.findViewById(R.id.tab_fresh).performClick();
        List<String> newTab = contents(waitForTopic(circle, 2, "热门的帖子"));
        assertTrue(newTab.indexOf("小黄星的帖子") < newTab.indexOf("热门的帖子"));
        circle.findViewById(R.id.tab_star).performClick();
        List<String> starTab = contents(waitForTopic(circle, 3, "小黄星的帖子"));
        assertFalse(starTab.contains("热门的帖子"));

        circle.findViewById(R.id.my_message).performClick();
        Intent messages = shadowOf(circle).getNextStartedActivity();
        assertEquals(MessageListActivity.class.getName(), messages.getComponent().getClassName());
        assertEquals(3, messages.getIntExtra("section", 0));
    }

    @Test
    public void topicListSupportsAndPraisesATopic() throws Exception {
        Backend.loggedIn("15017000003");
        server.accounts().addAccount("15017000004", "secret12");
        String topic = server.circle().addTopic("15017000004", "有图的帖子", "http://static.example/upload?f=p.jpg");

        EnterCircleActivityNew circle = openCircle();
        ListView list = waitForTopic(circle, 1, "有图的帖子");
        rowOf(list, "有图的帖子").findViewById(R.id.love).performClick();
        Waits.until(() -> server.circle().topic(topic).supportCount() == 1);

        tapQuickly(rowOf(list, "有图的帖子").findViewById(R.id.photo));
        tapQuickly(rowOf(list, "有图的帖子").findViewById(R.id.photo));
        Waits.until(() -> server.circle().topic(topic).praiseCount == 2);
    }

    @Test
    public void myPostsRepliesAndSupportsListWhatTheUserDid() throws Exception {
        Backend.loggedIn("15017000005");
        server.accounts().addAccount("15017000006", "secret12");
        server.circle().addTopic("15017000005", "我发的帖子");
        String replied = server.circle().addTopic("15017000006", "我评论过的帖子");
        server.circle().addReply("15017000005", replied, "我的评论");
        String liked = server.circle().addTopic("15017000006", "我赞过的帖子");
        server.circle().support("15017000005", liked);

        EnterCircleActivityNew circle = openCircle();
        assertEquals(Arrays.asList("我发的帖子"), contents(listOfMenuItem(circle, 1, "我发的帖子")));
        ListView repliedList = listOfMenuItem(circle, 2, "我评论过的帖子");
        assertEquals(Arrays.asList("我评论过的帖子"), contents(repliedList));
        assertEquals("我的评论", ((TextView) rowOf(repliedList, "我评论过的帖子").findViewById(R.id.myreply_tv)).getText().toString());
        // the older circle home's menu also lists the topics one supports
        EnterCircleActivity old = Robolectric.buildActivity(EnterCircleActivity.class).setup().get();
        assertEquals(Arrays.asList("我赞过的帖子"), contents(listOfMenuItem(old, 3, "我赞过的帖子")));
    }

    @Test
    public void deletingOnesOwnTopicFromMyPosts() throws Exception {
        Backend.loggedIn("15017000007");
        String mine = server.circle().addTopic("15017000007", "要删的帖子");
        EnterCircleActivityNew circle = openCircle();
        MyPostActivity myPosts = openMenuItem(circle, 1, MyPostActivity.class);
        ListView list = waitForTopic(myPosts, 0, "要删的帖子");

        View delete = rowOf(list, "要删的帖子").findViewById(R.id.iv_delete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        ShadowDialog.getLatestDialog().findViewById(com.melravan.R.id.right).performClick();
        Waits.until(() -> server.circle().topic(mine) == null);
        Waits.until(() -> list.getAdapter().getCount() == list.getHeaderViewsCount());
    }

    // ---------------------------------------------------------------------------------------------

    /** The list of the circle tab (CircleFragment tab type; 0: any), once it shows the topic. */
    private static ListView waitForTopic(FragmentActivity screen, int tabType, String content) throws Exception {
        ListView[] list = new ListView[1];
        Waits.until(() -> {
            list[0] = fragmentList(screen, tabType);
            return list[0] != null && list[0].getAdapter() != null && contents(list[0]).contains(content);
        });
        return list[0];
    }

    /** The topic texts the list's rows show, in order. */
    private static List<String> contents(ListView list) {
        List<String> texts = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            texts.add(((TextView) row.findViewById(R.id.content)).getText().toString());
        }
        return texts;
    }

    private static View rowOf(ListView list, String content) {
        int position = contents(list).indexOf(content) + list.getHeaderViewsCount();
        return list.getAdapter().getView(position, null, list);
    }

    /** The list of the shown CircleFragment of this tab type (1 hot, 2 new, 3 star; 0: any), or null. */
    private static ListView fragmentList(FragmentActivity screen, int tabType) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof CircleFragment && f.getView() != null
                    && (tabType == 0 || ((CircleFragment) f).getmTabType() == tabType)) {
                return ((PullToRefreshListView) f.getView().findViewById(R.id.pull_refresh_list)).getRefreshableView();
            }
        }
        return null;
    }

    /** Home, its Mine tab, then the circle entry, as a user reaches the circle. */
    private static EnterCircleActivityNew openCircle() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Intent next = LoginAccountTest.tapInMineTab(home, R.id.tv_enter);
        return Robolectric.buildActivity(EnterCircleActivityNew.class, next).setup().get();
    }

    /** Opens the circle home's menu and taps the item at this position; returns the screen it starts. */
    private static <T extends Activity> T openMenuItem(Activity circle, int position, Class<T> screen) {
        View menuButton = circle.findViewById(circle instanceof EnterCircleActivity ? R.id.nav_right_btn : R.id.show_tip);
        menuButton.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = (ListView) popup.getContentView().findViewById(R.id.action_lv);
        items.performItemClick(items.getAdapter().getView(position, null, items), position, position);
        Intent next = shadowOf(circle).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    private static ListView listOfMenuItem(Activity circle, int position, String content) throws Exception {
        return waitForTopic(openMenuItem(circle, position, MyPostActivity.class), 0, content);
    }

    /** A short press mid-screen, as a tap on the picture (a long one offers to save it). */
    private static void tapQuickly(View view) {
        long now = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200, 600, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 200, 600, 0));
    }

}
