/*
 * Robolectric tests drive the learning circle, the friends hub, the friend ranking, a friend's
 * page, nearby people, contacts upload and invitations against one StubServer shared by the whole
 * class. Each test first logs a student in through student(), seeds the server's accounts,
 * friends, trends, teachers and books, then builds a screen, taps its views and checks the started
 * Intents, dialogs, view texts and the server's recorded state. Loads finish asynchronously, so
 * helpers such as listOf, hubList and hubPage wait until an adapter shows an expected text before
 * a test reads or taps rows. EventBus's default instance is cleared before each test and
 * Backend.settle runs after it. loadContacts installs PhoneContacts as the contacts provider and
 * runs the upload service by hand, and pause spaces out taps that the app would otherwise drop as
 * double clicks.
 */
package com.norletia.picqas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norletia.picqas.activity.LearnCircleActivity;
import com.norletia.picqas.api.AuthAPI;
import com.norletia.picqas.api.BaseApi;
import com.norletia.picqas.prefs.PrefAppStore;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import de.greenrobot.event.EventBus;

import stubs.server.StubServer;
import stubs.server.Teachers;

/** The learning circle, friends and people, each job from its route, logged in. */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {
    /**
     * Built once for the class, so records seeded by one test stay for the later ones; each test
     * uses its own mobile numbers (ending 0001 to 0033), which keeps those records from mixing.
     */
    private static StubServer server;

    @BeforeClass
    public static void startBackend() throws Exception {
        // Backend.server() is asked once, in @BeforeClass, and the same StubServer serves every
        // test.
        server = Backend.server();
    }

    @Before
    public void newProcess() {
        // Nulling the static field makes EventBus.getDefault() build a fresh bus, so subscribers
        // registered by screens of an earlier test get no events posted in this one.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
    }

    /** The test's calls under way are answered, and its screens handle them, before the next test starts. */
    @After
    public void settle() throws Exception {
        Backend.settle();
    }

    @Test
    public void learningCircleShowsItsThreeTabsAndItsMenu() throws Exception {
        // Grade 8 here is only the profile's grade; this test checks the layout and the menu, not
        // what the tabs list.
        student("15016000001", 8);
        LearnCircleActivity circle = openCircle();
        // The three tab labels are read straight from the layout's TextViews; the tab views are
        // not clicked here.
        assertEquals("推荐", ((TextView) circle.findViewById(R.id.dynamic)).getText().toString());
        assertEquals("好友", ((TextView) circle.findViewById(R.id.student)).getText().toString());
        assertEquals("我的老师", ((TextView) circle.findViewById(R.id.teacher)).getText().toString());
        // The three pages are private fields of LearnCircleActivity, read by reflection; each must
        // be non-null once openCircle has idled 300 ms.
        for (String page : new String[]{"mLearnCircleRecommendFragment", "mTeacherDynamicFragment", "mStudentDynamicFragment"}) {
            assertTrue(page, fragmentOf(circle, page) != null);
        }

        // Index i of this array is the menu row i that should start that screen: 0 recommended
        // teachers, 1 the friends hub, 2 nearby people.
        String[] screens = {RecommendTeacherActivity.class.getName(), FindFriendActivity.class.getName(),
                NearbyPeopleActivity.class.getName()};
        for (int i = 0; i < screens.length; i++) {
            // The popup is opened again on every pass because picking an item dismisses it;
            // latestPopup then returns the newly shown window.
            circle.mRightBtn.performClick();
            ListView menu = (ListView) latestPopup().getContentView().findViewById(R.id.action_lv);
            assertEquals(3, menu.getAdapter().getCount());
            // The row view is built from the adapter for position i and passed with position and
            // id i, as a real tap on row i would.
            menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
            // getNextStartedActivity removes the Intent it returns, so each pass sees only the
            // screen its own tap started.
            assertEquals(screens[i], shadowOf(circle).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void recommendedSpecialsFollowTheFilterAndTheGradeIsSaved() throws Exception {
        String mobile = "15016000002";
        student(mobile, 10); // the stand-in's specials are shared by the classes: grades no other class gives specials
        // Only this special's id is kept: it is later praised and must arrive as the specialId
        // extra of the page a row opens.
        String algebra = server.trends().addSpecial("高一代数", "代数专题", 10, 2, 1001, "一次函数");
        // Grade 10 like the one above, so the first list shows two specials; the grade-11 one
        // below only appears after the grade is switched to 高二.
        server.trends().addSpecial("高一物理", "物理专题", 10, 4, 1002, "压强");
        server.trends().addSpecial("高二数学", "高二专题", 11, 2, 1101, "数列");

        LearnCircleActivity circle = openCircle();
        Fragment recommend = fragmentOf(circle, "mLearnCircleRecommendFragment");
        // listOf returns once the physics special's text shows, so the adapter holds both grade-10
        // specials when they are counted.
        ListView list = listOf(recommend, "物理专题");
        assertEquals(2, specials(list).size());

        // subject 数学 brings its first knowledge point's list; choosing it filters the specials
        recommend.getView().findViewById(R.id.select_subject).performClick();
        // gridOfLatestPopup waits for the subject popup to show and returns the grid that is its
        // content view's first child.
        AdapterView<?> subjects = gridOfLatestPopup();
        assertEquals("[全部学科]", textsOf(subjects.getAdapter().getView(0, null, subjects)).toString());
        subjects.performItemClick(null, 3, 3); // 全部学科, two blanks, 数学
        // After a subject is picked the page shows knowledge points in its pull-to-refresh list;
        // the wait below expects exactly one point past the header rows.
        ListView points = ((PullToRefreshListView) recommend.getView().findViewById(R.id.pull_refresh_list)).getRefreshableView();
        Waits.until(() -> points.getAdapter().getCount() == points.getHeaderViewsCount() + 1);
        // Position 1 is the first row past the list's single header, that is the only knowledge
        // point, which narrows the specials to its own.
        points.performItemClick(null, 1, 1);
        Waits.until(() -> specials(list).equals(java.util.Arrays.asList("代数专题")));

        // praise the special; a row opens the special's page
        View row = list.getAdapter().getView(1, null, list);
        row.findViewById(R.id.special_love).performClick();
        // The praise is checked on the server's record of that special, not on the row's view.
        Waits.until(() -> server.trends().special(algebra).praiseCount() == 1);
        // Tapping the row must open JsBridgeActivity carrying the algebra special's id, as the two
        // asserts below check.
        list.performItemClick(row, 1, 1);
        Intent page = shadowOf(circle).getNextStartedActivity();
        assertEquals(JsBridgeActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(algebra, page.getStringExtra("specialId"));

        // another grade: saved in the profile, and the list follows it
        recommend.getView().findViewById(R.id.grade_lin).performClick();
        gridOfLatestPopup().performItemClick(null, 2, 2); // 高二
        Waits.until(() -> specials(list).equals(java.util.Arrays.asList("高二专题")));
        // The grade is checked in two places: the profile's edu_grade_id becomes 11 and its
        // edu_grade text becomes 高二, matching the grade-11 special now listed.
        Waits.until(() -> server.accounts().account(mobile).number("edu_grade_id") == 11);
        assertEquals("高二", server.accounts().account(mobile).text("edu_grade"));
    }

    @Test
    public void friendsFeedShowsPostsNewFriendsAndSpecialsAndAcceptsAFriendRequest() throws Exception {
        String me = "15016000003";
        String friend = "15016000004";
        String asking = "15016000005";
        student(me, 8);
        server.accounts().addAccount(friend, "secret12");
        server.accounts().addAccount(asking, "secret12");
        server.friends().befriend(me, friend);
        // The friend's topic is created in the circle store and then put into the trends store, so
        // it shows in my friends feed.
        server.trends().addPost(server.circle().topic(server.circle().addTopic(friend, "好友发的帖子")));
        server.trends().publish(friend, 54, asking);
        server.trends().publish(friend, 55, server.trends().addSpecial("好友分享的专题", "专题内容", 12, 2, 1201, "导数"));
        // The request goes from asking to me, which is why the card for asking later offers to
        // accept rather than to ask.
        server.friends().ask(asking, me);

        LearnCircleActivity circle = openCircle();
        circle.findViewById(R.id.student).performClick();
        // Switching tab only adds or shows the friends page; 100 ms of main-looper idle lets that
        // happen before its fragment is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ListView feed = listOf(fragmentOf(circle, "mStudentDynamicFragment"), "好友发的帖子");
        // Every visible text of every row, headers included, collected once for the containment
        // check below.
        List<String> texts = texts(feed);
        assertTrue(texts.containsAll(java.util.Arrays.asList("分享了帖子", "添加了新同学", "用户0005", "分享了专题")));

        // the new friend's card: they asked me, so the card accepts; then the app offers to publish it
        View row = rowWith(feed, "添加了新同学");
        // The tap on the new friend's part of the row opens the person card dialog, which reads
        // its action from the server before its title settles.
        row.findViewById(R.id.student_add_friend_friend).performClick();
        TextView action = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.friend_title);
        // The title is waited for because it is filled in only once the relation with asking comes
        // back; before that it may show another action.
        Waits.until(() -> "接受好友请求".equals(action.getText().toString()));
        ShadowDialog.getLatestDialog().findViewById(R.id.add_friend).performClick();
        // Accepting is checked on the server: me and asking are friends afterwards.
        Waits.until(() -> server.friends().areFriends(me, asking));
        // After accepting, a second dialog asks to publish the new friendship; its btn_sure only
        // exists once that dialog is the latest one.
        Waits.until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
        // Confirming publishes exactly one trend for me, which the server counts.
        Waits.until(() -> server.trends().trendsOf(me).size() == 1);
    }

    @Test
    public void teachersFeedTakesAnUpvoteAndFriendsFollowAndBookRowsOpenTheirPages() throws Exception {
        String me = "15016000032";
        String friend = "15016000033";
        student(me, 8);
        server.accounts().addAccount(friend, "secret12");
        server.friends().befriend(me, friend);
        server.teachers().addTeacher("t1601", "学习圈老师", "2", "2");
        // Following the teacher is what puts the teacher's post into my teachers tab.
        server.teachers().follow(me, "t1601");
        String post = server.teachers().addPost("t1601", "老师发的动态");
        server.books().addSet("t1601", "s1601", "几何讲解宝典", 500, 10);
        server.books().bought(server.accounts().account(friend).userId, "s1601");
        server.trends().publish(friend, 52, "t1601");
        server.trends().publish(friend, 53, "s1601");

        LearnCircleActivity circle = openCircle();
        ListView teachers = listOf(fragmentOf(circle, "mTeacherDynamicFragment"), "老师发的动态");
        View row = rowWith(teachers, "老师发的动态");
        // The upvote is tapped on a row built by the adapter; the server must count one upvote and
        // that same row's counter must read 1.
        row.findViewById(R.id.ll_up_vote).performClick();
        Waits.until(() -> server.teachers().upvotes(post) == 1);
        TextView upvotes = (TextView) row.findViewById(R.id.teacher_share_post_upvote_amount);
        Waits.until(() -> "1".equals(upvotes.getText().toString()));

        // The student tab is opened after the teachers page has loaded, then idled for 100 ms so
        // the friends page exists.
        circle.findViewById(R.id.student).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ListView feed = listOf(fragmentOf(circle, "mStudentDynamicFragment"), "关注了老师");
        // Tapping the followed teacher's part of the row opens the teacher's page with teacher_id
        // t1601.
        rowWith(feed, "关注了老师").findViewById(R.id.student_follow_teacher_teacher).performClick();
        Intent teacher = shadowOf(circle).getNextStartedActivity();
        assertEquals(com.norletia.picqas.activity.TeacherDetailNewActivity.class.getName(), teacher.getComponent().getClassName());
        assertEquals("t1601", teacher.getStringExtra("teacher_id"));
        rowWith(feed, "几何讲解宝典").findViewById(R.id.student_share_buy_exercise_exercise_common).performClick();
        Intent book = shadowOf(circle).getNextStartedActivity();
        assertEquals(ExerciseBookDetailActivity.class.getName(), book.getComponent().getClassName());
        // Only the presence of the set id somewhere in the extras is checked, not under which key
        // it travels.
        assertTrue(book.getExtras().toString().contains("s1601"));
    }

    @Test
    public void friendsHubListsFriendsWhoAddedAndWhoSupportedMeWithTheirCounts() throws Exception {
        String me = "15016000006";
        student(me, 8);
        String friend = "15016000007";
        String asking = "15016000008";
        String fan = "15016000009";
        for (String other : new String[]{friend, asking, fan}) {
            server.accounts().addAccount(other, "secret12");
        }
        server.friends().befriend(me, friend);
        // One request to me and one support of me: the hub is expected to report 1 added and 1
        // praise.
        server.friends().ask(asking, me);
        server.friends().supportBy(fan, me);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((android.widget.RadioButton) home.findViewById(R.id.rb_tab_mine)).performClick();
        // Waits for the support-tips request made with this login's token, so the counts read next
        // belong to this student and not to an earlier test's session.
        Waits.until(() -> server.requests().stream().anyMatch(r -> r.path.equals("/api/friend/requestSupportTips") && r.token().equals(PrefAppStore.getToken(home))));
        // 500 ms of idle lets the response be handled and the Mine tab's counts be stored before
        // the friends link is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent next = LoginAccountTest.tapInMineTab(home, R.id.tv_my_friend);
        // The counts travel to the hub as Intent extras; -1 is only the fallback when an extra is
        // absent.
        assertEquals(1, next.getIntExtra("addNum", -1));
        assertEquals(1, next.getIntExtra("praiseNum", -1));
        FindFriendActivity hub = Robolectric.buildActivity(FindFriendActivity.class, next).setup().visible().get();
        assertEquals("1", ((TextView) hub.findViewById(R.id.who_add_num)).getText().toString());
        // Type 3 is the friends page, which must list the one friend.
        assertTrue(texts(hubList(hub, 3, "用户0007")).contains("用户0007"));

        // The tab with id teacher shows type 0, the people who asked to add me.
        hub.findViewById(R.id.teacher).performClick();
        ListView asked = hubList(hub, 0, "用户0008");
        Fragment askedPage = hubPage(hub, 0);
        TextView askedCount = (TextView) askedPage.getView().findViewById(R.id.top_text);
        Waits.until(() -> "有1人想加你为好友".equals(askedCount.getText().toString()));
        // Accepting on the row is checked on the server, which then records me and asking as
        // friends.
        rowWith(asked, "用户0008").findViewById(R.id.accept).performClick();
        Waits.until(() -> server.friends().areFriends(me, asking));

        // The tab with id student shows type 1, the people who supported me, headed by the count
        // text checked below.
        hub.findViewById(R.id.student).performClick();
        hubList(hub, 1, "用户0009");
        TextView supportCount = (TextView) hubPage(hub, 1).getView().findViewById(R.id.top_text);
        Waits.until(() -> "有1人给你加了人气".equals(supportCount.getText().toString()));
    }

    @Test
    public void rankingListsFriendsBySupportsAndThePopularCardSupportsAndAsks() throws Exception {
        String me = "15016000010";
        String first = "15016000011";
        String second = "15016000012";
        String star = "15016000013";
        student(me, 8);
        for (String other : new String[]{first, second, star}) {
            server.accounts().addAccount(other, "secret12");
        }
        server.friends().befriend(me, first);
        server.friends().befriend(me, second);
        // Support counts after these lines: first gets 2 (from second and me), second gets 1 (from
        // first), me 0, so the ranking reads first, second, me.
        server.friends().supportBy(second, first);
        server.friends().supportBy(me, first);
        server.friends().supportBy(first, second);
        // Star receives 30 supports but is no friend of mine, so it shows only in the popular
        // list; one more tap later makes 31.
        for (int i = 0; i < 30; i++) {
            server.friends().supportBy(first, star);
        }

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Intent next = LoginAccountTest.tapInMineTab(home, R.id.tv_rank);
        assertEquals(RankListActivity.class.getName(), next.getComponent().getClassName());
        RankListActivity rank = Robolectric.buildActivity(RankListActivity.class, next).setup().visible().get();
        ListView friends = (ListView) rank.findViewById(R.id.lv_contacts);
        Waits.until(() -> friends.getAdapter() != null);
        // rankedNames skips row 0, so the expected order is exactly the three friends by support
        // count, 2, 1 and 0.
        assertEquals(java.util.Arrays.asList("用户0011", "用户0012", "用户0010"), rankedNames(friends));

        // The right button switches the ranking screen to its popular list; 100 ms of idle lets
        // that page appear.
        rank.findViewById(R.id.btn_right).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ListView popular = ((PullToRefreshListView) rank.findViewById(R.id.popular_friend_fragment)).getRefreshableView();
        Waits.until(() -> popular.getAdapter() != null && texts(popular).contains("用户0013"));
        int row = 0;
        // Finds the star's row by building rows one by one; the wait before it ensures the name is
        // present, so the scan stops inside the list.
        while (!textsOf(popular.getAdapter().getView(row, null, popular)).contains("用户0013")) {
            row++;
        }
        popular.performItemClick(popular.getAdapter().getView(row, null, popular), row, row);
        TextView action = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.friend_title);
        // For someone who is not yet a friend the card offers to add them, and its title is waited
        // for because it arrives from the server.
        Waits.until(() -> "加为好友".equals(action.getText().toString()));
        // The row tap just happened; without the pause the support tap would fall within 0.8 s and
        // be dropped.
        pause();
        ShadowDialog.getLatestDialog().findViewById(R.id.support).performClick();
        // 30 earlier supports plus this tap give 31.
        Waits.until(() -> server.friends().supportCount(star) == 31);
        ShadowDialog.getLatestDialog().findViewById(R.id.add_friend).performClick();
        Waits.until(() -> server.friends().asked(me, star));
        // After the request is sent, the card's title changes to the waiting state.
        Waits.until(() -> "等待对方验证".equals(action.getText().toString()));
    }

    @Test
    public void friendsPageShowsPostsBooksAndCirclePostsSupportsAndDeletesTheFriend() throws Exception {
        String me = "15016000014";
        String friend = "15016000015";
        student(me, 8);
        server.accounts().addAccount(friend, "secret12");
        server.friends().befriend(me, friend);
        String topic = server.circle().addTopic(friend, "好友圈子里的帖子");
        server.trends().addPost(server.circle().topic(topic));
        server.teachers().addTeacher("t1602", "好友的老师", "2", "2");
        server.books().addSet("t1602", "s1602", "代数讲解宝典", 800, 12);
        server.books().bought(server.accounts().account(friend).userId, "s1602");

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RankListActivity rank = Robolectric.buildActivity(RankListActivity.class,
                LoginAccountTest.tapInMineTab(home, R.id.tv_rank)).setup().visible().get();
        ListView friends = (ListView) rank.findViewById(R.id.lv_contacts);
        Waits.until(() -> friends.getAdapter() != null && rankedNames(friends).contains("用户0015"));
        // +1 because row 0 of the ranking is the champion's picture, which rankedNames leaves out.
        int row = rankedNames(friends).indexOf("用户0015") + 1;
        friends.performItemClick(friends.getAdapter().getView(row, null, friends), row, row);
        Intent next = shadowOf(rank).getNextStartedActivity();
        // The started Intent is replayed into a real FriendDetailNewActivity, since Robolectric
        // does not launch it by itself.
        com.norletia.picqas.activity.FriendDetailNewActivity page = Robolectric.buildActivity(
                com.norletia.picqas.activity.FriendDetailNewActivity.class, next).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        TextView popularity = (TextView) page.findViewById(R.id.popularity);
        // Spaces are removed before comparing, so the check only cares about 1 friend (me) and 0
        // supports in that text.
        Waits.until(() -> "1个好友0个人气".equals(popularity.getText().toString().replace(" ", "")));
        assertEquals("用户0015", ((TextView) page.findViewById(R.id.friend_name)).getText().toString());

        Fragment posts = null;
        // The posts page is found by type; if several are present the last one in the manager's
        // list is used.
        for (Fragment f : page.getSupportFragmentManager().getFragments()) {
            if (f instanceof com.norletia.picqas.fragment.LearnCircleDynamicFragment) {
                posts = f;
            }
        }
        listOf(posts, "好友圈子里的帖子");

        page.findViewById(R.id.add_popularity).performClick();
        // The support is checked on the server first, then on the page's text, which becomes 1
        // friend and 1 support.
        Waits.until(() -> server.friends().supportCount(friend) == 1);
        Waits.until(() -> "1个好友1个人气".equals(popularity.getText().toString().replace(" ", "")));

        // the friend's exercise books: buying one asks for the coins, which the wallet lacks
        page.findViewById(R.id.teacher).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ListView books = ((PullToRefreshListView) page.findViewById(R.id.exercise_list)).getRefreshableView();
        Waits.until(() -> books.getAdapter() != null && texts(books).contains("代数讲解宝典"));
        View book = rowWith(books, "代数讲解宝典");
        // The set was added with price 800, which the button shows as ¥8.
        assertEquals("¥8 购买", ((TextView) book.findViewById(R.id.btn_buy)).getText().toString());
        book.findViewById(R.id.btn_buy).performClick();
        android.app.Dialog confirm = ShadowDialog.getLatestDialog();
        // The right button of the first dialog confirms the purchase; the app then opens a second
        // dialog about the coins.
        confirm.findViewById(com.melravan.R.id.right).performClick();
        // The wait compares against the first dialog so it only passes once a different dialog is
        // shown.
        Waits.until(() -> ShadowDialog.getLatestDialog() != confirm && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(com.melravan.R.id.right).performClick();
        // Confirming the second dialog opens the recharge screen from the friend's page.
        assertEquals(RechargeOptionActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        page.findViewById(R.id.student).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The circle tab's CircleFragment is found by type and must have a view; its list must
        // show the friend's topic.
        Waits.until(() -> {
            for (Fragment f : page.getSupportFragmentManager().getFragments()) {
                if (f instanceof CircleFragment && f.getView() != null) {
                    ListView list = ((PullToRefreshListView) f.getView().findViewById(R.id.pull_refresh_list)).getRefreshableView();
                    return list.getAdapter() != null && texts(list).contains("好友圈子里的帖子");
                }
            }
            return false;
        });

        page.findViewById(R.id.more).performClick();
        // Row 0 of the more menu is the delete action; its confirm dialog's right button performs
        // it.
        ListView menu = (ListView) latestPopup().getContentView().findViewById(R.id.action_lv);
        menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(com.melravan.R.id.right).performClick();
        Waits.until(() -> !server.friends().areFriends(me, friend));
        // Once the server no longer has the friendship, the page finishes by itself.
        Waits.until(page::isFinishing);
    }

    @Test
    public void myFriendListAndMyPostsListWhatIsStored() throws Exception {
        String me = "15016000016";
        String friend = "15016000017";
        student(me, 8);
        server.accounts().addAccount(friend, "secret12");
        server.friends().befriend(me, friend);
        // My own trend about the friend gives the friends feed a row to wait for and gives my
        // posts page something to list.
        server.trends().publish(me, 54, friend);

        LearnCircleActivity circle = openCircle();
        circle.findViewById(R.id.student).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Fragment feed = fragmentOf(circle, "mStudentDynamicFragment");
        listOf(feed, "添加了新同学");
        // The feed's top layout is what opens my friend list.
        feed.getView().findViewById(R.id.top_layout).performClick();
        Intent next = shadowOf(circle).getNextStartedActivity();
        assertEquals(MyFriendListActivity.class.getName(), next.getComponent().getClassName());
        MyFriendListActivity list = Robolectric.buildActivity(MyFriendListActivity.class, next).setup().visible().get();
        // MyFriendListActivity hosts the same FindFriendFragment; type 3 lists the friend.
        hubList(list, 3, "用户0017");

        // nothing in the app opens one's own posts (Mine's link is never shown): opened by its Intent
        Intent mine = new Intent(RuntimeEnvironment.getApplication(), MyDynamicActivity.class).putExtra("isme", true);
        MyDynamicActivity posts = Robolectric.buildActivity(MyDynamicActivity.class, mine).setup().visible().get();
        // The posts list is the fragment placed in the layout at fragment_dynamic_list, not a
        // field of the activity.
        Fragment own = posts.getSupportFragmentManager().findFragmentById(R.id.fragment_dynamic_list);
        assertTrue(texts(listOf(own, "添加了新同学")).contains("用户0017"));
    }

    @Test
    public void nearbyPeopleListsTheStudentsNearTheFix() throws Exception {
        String me = "15016000018";
        student(me, 8);
        String near = "15016000019";
        String friend = "15016000020";
        String far = "15016000021";
        for (String other : new String[]{near, friend, far}) {
            server.accounts().addAccount(other, "secret12");
        }
        server.friends().befriend(me, friend);
        // Along one meridian, 0.001 degree of latitude is about 111 m: near sits about 111 m from
        // the location below, the teacher about 222 m, the friend about 1.1 km and far about 111
        // km.
        server.friends().locate(friend, 31.2400, 121.5000);
        server.friends().locate(near, 31.2310, 121.5000);
        server.friends().locate(far, 32.2300, 121.5000);
        Teachers.Teacher teacher = server.teachers().addTeacher("t1603", "附近的老师", "2", "2");
        teacher.latitude = 31.2320;
        teacher.longitude = 121.5000;
        android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER); // the enabled one the app asked
        fix.setLatitude(31.2300);
        fix.setLongitude(121.5000);
        fix.setTime(System.currentTimeMillis());
        shadowOf((android.location.LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(fix);
        Waits.until(() -> EDUApplication.getInstance().getLocation() != null);

        LearnCircleActivity circle = openCircle();
        circle.mRightBtn.performClick();
        ListView menu = (ListView) latestPopup().getContentView().findViewById(R.id.action_lv);
        // Row 2 of the circle's menu starts NearbyPeopleActivity, which is then built from that
        // Intent.
        menu.performItemClick(menu.getAdapter().getView(2, null, menu), 2, 2);
        NearbyPeopleActivity nearby = Robolectric.buildActivity(NearbyPeopleActivity.class,
                shadowOf(circle).getNextStartedActivity()).setup().visible().get();
        TextView teachers = (TextView) nearby.findViewById(R.id.tv_nearby_teacher_count_text);
        // Only the one teacher, about 222 m away, counts as nearby.
        Waits.until(() -> "1".equals(teachers.getText().toString()));
        // The right button shows the students page, FindFriendFragment of type 2.
        nearby.findViewById(R.id.btn_right).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ListView students = hubList(nearby, 2, "用户0020");
        List<String> names = texts(students);
        // near (about 111 m) is listed before the friend (about 1.1 km), and far (about 111 km) is
        // left out, so the page counts 2 students.
        assertTrue(names.indexOf("用户0019") < names.indexOf("用户0020"));
        assertFalse(names.contains("用户0021"));
        TextView count = (TextView) hubPage(nearby, 2).getView().findViewById(R.id.nearby_student_count);
        Waits.until(() -> "附近有2位同学".equals(count.getText().toString()));

        ((android.widget.CheckBox) hubPage(nearby, 2).getView().findViewById(R.id.checkbox_only_show_unfollowed)).setChecked(true);
        Waits.until(() -> !texts(students).contains("用户0020"));
        assertTrue(texts(students).contains("用户0019"));
    }

    @Test
    public void contactsAreUploadedAfterHomeOpensAndTheAppUsersShowInTheFriendsHub() throws Exception {
        String me = "15016000022";
        String classmate = "15016000023";
        student(me, 8);
        server.accounts().addAccount(classmate, "secret12");
        // The number is written with spaces; the uploaded address book holds it as the bare mobile
        // of the classmate, as the set below checks.
        loadContacts(new String[]{"王同学", "150 1600 0023"}, new String[]{"李阿姨", "13900001111"});
        // The upload runs inside loadContacts, so the server already holds both numbers before
        // Home is opened for the hub.
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList(classmate, "13900001111")), server.friends().addressBookOf(me));

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        FindFriendActivity hub = Robolectric.buildActivity(FindFriendActivity.class,
                LoginAccountTest.tapInMineTab(home, R.id.tv_my_friend)).setup().visible().get();
        // The address_list tab shows the contacts list; a contact who has an account shows the
        // installed text, the other an invite button.
        hub.findViewById(R.id.address_list).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ListView contacts = (ListView) hub.findViewById(R.id.lv_contacts);
        Waits.until(() -> contacts.getAdapter() != null && texts(contacts).contains("王同学"));
        assertTrue(textsOf(rowWith(contacts, "王同学")).contains("已安装示例应用\n点击头像加好友"));
        assertTrue(textsOf(rowWith(contacts, "李阿姨")).contains("邀请"));

        // every contact gone: the list empties instead of keeping the cursor the loader closed
        com.norletia.picqas.data.FriendData.deleteAll(hub);
        Waits.until(() -> contacts.getAdapter().getCount() == 0);
        assertEquals(View.VISIBLE, hub.findViewById(R.id.tv_empty_contacts).getVisibility());
    }

    @Test
    public void choosingAKnowledgePointFiltersTheRecommendedSpecials() throws Exception {
        student("15016000024", 6);
        // Two grade-6 specials share the 2 in the fourth argument and the English one has 3, which
        // the subject filter below separates.
        server.trends().addSpecial("有理数专题", "有理数的专题", 6, 2, 601, "有理数");
        server.trends().addSpecial("整式专题", "整式的专题", 6, 2, 602, "整式");
        server.trends().addSpecial("英语专题", "英语的专题", 6, 3, 603, "时态");
        LearnCircleActivity circle = openCircle();
        // The circle opens first, so its recommend list exists and can be checked after the
        // chooser saves its filter.
        ListView list = listOf(fragmentOf(circle, "mLearnCircleRecommendFragment"), "英语的专题");

        // nothing in the app opens the chooser: opened by its Intent; it reads the saved filter
        com.norletia.picqas.activity.SelectKnowledgePointActivity chooser = Robolectric.buildActivity(
                com.norletia.picqas.activity.SelectKnowledgePointActivity.class).setup().visible().get();
        ListView choices = ((PullToRefreshListView) chooser.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        // The chooser first lists subjects; after picking one it shows that subject's first point,
        // here 有理数.
        Waits.until(() -> texts(choices).containsAll(java.util.Arrays.asList("全部学科", "数学", "英语")));
        choices.performItemClick(null, 2, 2); // 数学
        TextView point = (TextView) chooser.findViewById(R.id.knowledge_name);
        Waits.until(() -> "有理数".equals(point.getText().toString()));
        // This opens the point list for the chosen subject, which must show 整式 before row 2 is
        // picked.
        chooser.findViewById(R.id.select_knoewledgepoint).performClick();
        Waits.until(() -> texts(choices).contains("整式"));
        choices.performItemClick(null, 2, 2); // 整式
        // The right button saves the choice and finishes the chooser; the circle's list then shows
        // only the 整式 special.
        chooser.mRightBtn.performClick();
        assertTrue(chooser.isFinishing());
        Waits.until(() -> specials(list).equals(java.util.Arrays.asList("整式的专题")));
    }

    @Test
    public void inviteFriendsInvitesAContactBySmsAndSharesThroughWeChat() throws Exception {
        student("15016000025", 8);
        loadContacts(new String[]{"张叔叔", "13900002222"});

        // nothing in the app opens the invitation screen: opened by its Intent
        InviteFriendsActivity invite = Robolectric.buildActivity(InviteFriendsActivity.class).setup().visible().get();
        ListView contacts = (ListView) invite.findViewById(R.id.lv_contacts);
        Waits.until(() -> contacts.getAdapter() != null && texts(contacts).contains("张叔叔"));
        View row = rowWith(contacts, "张叔叔");
        // Inviting a contact starts an SMS Intent to that contact's number whose body carries a
        // link.
        row.findViewById(R.id.btn_invite).performClick();
        Intent sms = shadowOf(invite).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:13900002222", sms.getData().toString());
        assertTrue(sms.getStringExtra("sms_body").contains("http"));

        invite.findViewById(R.id.layout_weixin).performClick();
        // WeChat is not installed in the test environment, so sharing through it only shows this
        // toast.
        assertEquals("您尚未安装微信", LoginAccountTest.latestToast());
    }

    // ---------------------------------------------------------------------------------------------
    // Rules the jobs rest on

    @Test
    public void onlyOnesOwnPostsOfferDeletingAndADeletedPostLeavesThePage() throws Exception {
        String me = "15016000026";
        String friend = "15016000027";
        student(me, 8);
        server.accounts().addAccount(friend, "secret12");
        server.friends().befriend(me, friend);
        // The id of my own post is kept to check later that the server deleted it.
        String mine = server.trends().publish(me, 54, friend);
        // The friend's post about me is the one whose delete button must stay hidden on the
        // friend's page.
        server.trends().publish(friend, 54, me);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RankListActivity rank = Robolectric.buildActivity(RankListActivity.class,
                LoginAccountTest.tapInMineTab(home, R.id.tv_rank)).setup().visible().get();
        ListView ranking = (ListView) rank.findViewById(R.id.lv_contacts);
        Waits.until(() -> ranking.getAdapter() != null && rankedNames(ranking).contains("用户0026"));

        // postsOfPageOf opens the friend's page from the ranking and returns its posts list.
        View theirs = rowWith(postsOfPageOf(rank, ranking, "用户0027"), "添加了新同学");
        assertEquals(View.GONE, theirs.findViewById(R.id.student_add_friend_host_delete).getVisibility());

        ListView own = postsOfPageOf(rank, ranking, "用户0026");
        View row = rowWith(own, "添加了新同学");
        assertEquals(View.VISIBLE, row.findViewById(R.id.student_add_friend_host_delete).getVisibility());
        row.findViewById(R.id.student_add_friend_host_delete).performClick();
        // The confirm dialog's right button deletes; the server loses the post and the list drops
        // its row.
        ShadowDialog.getLatestDialog().findViewById(com.melravan.R.id.right).performClick();
        Waits.until(() -> !server.trends().has(mine));
        Waits.until(() -> !texts(own).contains("添加了新同学"));
    }

    @Test
    public void aFriendsRowOpensTheirPageAndAStrangerIsSupportedOnceADay() throws Exception {
        String me = "15016000028";
        String friend = "15016000029";
        String other = "15016000030";
        String stranger = "15016000031";
        student(me, 8);
        for (String m : new String[]{friend, other, stranger}) {
            server.accounts().addAccount(m, "secret12");
        }
        server.friends().befriend(me, friend);
        server.friends().befriend(me, other);
        // Two trends from my friend: one about other, who is also my friend, and one about
        // stranger, who is not.
        server.trends().publish(friend, 54, other);
        server.trends().publish(friend, 54, stranger);
        server.teachers().addTeacher("t1603", "同学关注的老师", "2", "2");
        // other follows one teacher, which the learning tab later shows as 1位 under 关注的名师.
        server.teachers().follow(other, "t1603");

        LearnCircleActivity circle = openCircle();
        circle.findViewById(R.id.student).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ListView feed = listOf(fragmentOf(circle, "mStudentDynamicFragment"), "用户0031");

        // a friend is no stranger to ask: their page opens, not the card
        rowWith(feed, "用户0030").findViewById(R.id.student_add_friend_friend).performClick();
        Intent page = shadowOf(circle).getNextStartedActivity();
        assertEquals(com.norletia.picqas.activity.FriendDetailNewActivity.class.getName(), page.getComponent().getClassName());
        // The page's friend_id is other's user id from the server, not the mobile.
        assertEquals(server.accounts().account(other).userId, page.getStringExtra("friend_id"));
        // their learning tab, with no book bought: its two rows head it, and the teachers' row opens whom they follow
        com.norletia.picqas.activity.FriendDetailNewActivity theirs = Robolectric.buildActivity(
                com.norletia.picqas.activity.FriendDetailNewActivity.class, page).setup().visible().get();
        // friendDetailComprehensive is set once the friend's details have loaded; the learning tab
        // is only tapped after that.
        Waits.until(() -> theirs.friendDetailComprehensive != null);
        theirs.findViewById(R.id.teacher).performClick();
        ListView books = ((PullToRefreshListView) theirs.findViewById(R.id.exercise_list)).getRefreshableView();
        Waits.until(() -> books.getAdapter() != null && texts(books).containsAll(Arrays.asList("关注的名师", "1位", "购买的习题集", "0个")));
        // Position 1 is passed with the 关注的名师 row; it opens the followed teachers screen for
        // other's user id.
        books.performItemClick(rowWith(books, "关注的名师"), 1, 1);
        Intent teachers = shadowOf(theirs).getNextStartedActivity();
        assertEquals(com.norletia.picqas.FriendFollowedTeacherActivity.class.getName(), teachers.getComponent().getClassName());
        assertEquals(server.accounts().account(other).userId, teachers.getStringExtra("studentId"));

        // Tapping stranger's part of the row opens the card, since stranger is no friend of mine.
        rowWith(feed, "用户0031").findViewById(R.id.student_add_friend_friend).performClick();
        TextView heat = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.add_heat);
        Waits.until(() -> "给TA加人气".equals(heat.getText().toString()));
        pause();
        // First support of the day is accepted and the button's text becomes 今天已加.
        ShadowDialog.getLatestDialog().findViewById(R.id.support).performClick();
        Waits.until(() -> "今天已加".equals(heat.getText().toString()));
        pause();
        // The second tap comes after a pause, so it is not dropped as a double click; the server
        // still counts one support for stranger.
        ShadowDialog.getLatestDialog().findViewById(R.id.support).performClick();
        pause();
        assertEquals(1, server.friends().supportCount(stranger));
        // Supporting someone does not make them a friend.
        assertFalse(server.friends().areFriends(me, stranger));
    }

    // ---------------------------------------------------------------------------------------------

    /** A logged-in student of this grade whose profile the app has fetched, as after login; returns the user id. */
    static String student(String mobile, int grade) throws Exception {
        Backend.loggedIn(mobile);
        // A grade of 0 or less leaves the server's grade unchanged.
        if (grade > 0) {
            server.trends().setGrade(mobile, grade);
        }
        // Backend.profile() runs after the grade is set, so the fetched profile already carries
        // it.
        return Backend.profile();
    }

    /** The learning circle, which nothing in the new Home starts, opened by its Intent; its pages are added 0-200 ms after the first layout. */
    private static LearnCircleActivity openCircle() throws Exception {
        LearnCircleActivity circle = Robolectric.buildActivity(LearnCircleActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LearnCircleActivity.class)).setup().visible().get();
        // 300 ms of idle covers the 0-200 ms delay before the pages are added.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return circle;
    }

    private static Fragment fragmentOf(Activity screen, String field) {
        // Reads a private field of the activity by reflection; it is null while that page is not
        // yet created.
        return ReflectionHelpers.getField(screen, field);
    }

    /** The fragment's list once a row shows the text. */
    private static ListView listOf(Fragment fragment, String text) throws Exception {
        // The fragment's view must exist before its list can be found; the second wait then holds
        // until a row shows the text.
        Waits.until(() -> fragment.getView() != null);
        ListView list = ((PullToRefreshListView) fragment.getView().findViewById(R.id.learn_circle_dynamic_list)).getRefreshableView();
        Waits.until(() -> list.getAdapter() != null && texts(list).contains(text));
        return list;
    }

    /**
     * Descriptions of the special rows shown, in list order, skipping header rows; for example
     * after the 数学 point is chosen it returns [代数专题].
     */
    private static List<String> specials(ListView list) {
        List<String> shown = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Rows whose recommend_special part is not visible are other kinds of rows and are
            // left out.
            if (row.findViewById(R.id.recommend_special).getVisibility() == View.VISIBLE) {
                shown.add(((TextView) row.findViewById(R.id.special_description)).getText().toString());
            }
        }
        return shown;
    }

    /** Every text of the list's rows. */
    static List<String> texts(ListView list) {
        List<String> texts = new ArrayList<>();
        // The adapter is checked on each pass, so a list without an adapter yields an empty list;
        // every row, headers included, is built fresh.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            collect(list.getAdapter().getView(i, null, list), texts);
        }
        return texts;
    }

    /**
     * Same walk as texts, for one view: the visible texts of it and its children.
     */
    static List<String> textsOf(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    /**
     * Collects depth-first in child order, taking the text of each visible TextView, Buttons
     * included since they are TextViews.
     */
    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }


    /** The friends hub's page of this FindFriendFragment type (3 friends, 0 who added me, 1 who supports me). */
    private static Fragment hubPage(android.support.v4.app.FragmentActivity screen, int type) throws Exception {
        // One-element array so the lambda can store its find; if several pages of the type exist,
        // the last one in the manager's list is returned.
        Fragment[] page = new Fragment[1];
        // Also used on MyFriendListActivity and NearbyPeopleActivity, where type 2 is the nearby
        // students page; a page only counts once its view exists.
        Waits.until(() -> {
            for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
                if (f instanceof com.norletia.picqas.fragment.FindFriendFragment && f.getView() != null
                        && (int) ReflectionHelpers.getField(f, "fragmentType") == type) {
                    page[0] = f;
                }
            }
            return page[0] != null;
        });
        return page[0];
    }

    private static ListView hubList(android.support.v4.app.FragmentActivity screen, int type, String text) throws Exception {
        // The page's pull-to-refresh list; the wait holds until an adapter exists and some row
        // shows the text.
        ListView list = ((PullToRefreshListView) hubPage(screen, type).getView().findViewById(R.id.find_friend_fragment)).getRefreshableView();
        Waits.until(() -> list.getAdapter() != null && texts(list).contains(text));
        return list;
    }

    /** The row of the list that shows the text. */
    static View rowWith(ListView list, String text) {
        // Returns the first row whose visible texts include the text, built fresh by the adapter,
        // so it is not the view attached to the list.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (textsOf(row).contains(text)) {
                return row;
            }
        }
        // Fails at once rather than waiting: callers wait for the text first.
        throw new AssertionError("no row shows " + text);
    }



    /** Taps the ranking's entry with this name and returns the posts tab of the page it opens. */
    private static ListView postsOfPageOf(RankListActivity rank, ListView ranking, String name) throws Exception {
        // +1 skips the champion's picture at row 0; a name not in the ranking gives -1 + 1, that
        // is row 0.
        int row = rankedNames(ranking).indexOf(name) + 1;
        // Called twice in a row by one test, so the pause keeps the second tap on the ranking from
        // being dropped as a double click.
        pause();
        ranking.performItemClick(ranking.getAdapter().getView(row, null, ranking), row, row);
        com.norletia.picqas.activity.FriendDetailNewActivity page = Robolectric.buildActivity(
                com.norletia.picqas.activity.FriendDetailNewActivity.class, shadowOf(rank).getNextStartedActivity()).setup().visible().get();
        // Gives the friend page 100 ms to add its fragments before they are searched by type.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Fragment posts = null;
        for (Fragment f : page.getSupportFragmentManager().getFragments()) {
            if (f instanceof com.norletia.picqas.fragment.LearnCircleDynamicFragment) {
                posts = f;
            }
        }
        // Returns only once the page's posts list shows a 添加了新同学 row.
        return listOf(posts, "添加了新同学");
    }

    /** The names of the friend ranking's entries, best first (row 0 is the champion's picture). */
    private static List<String> rankedNames(ListView list) {
        List<String> names = new ArrayList<>();
        // Starts at 1 because row 0 is the picture, not an entry with a friend_name.
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.friend_name)).getText().toString());
        }
        return names;
    }


    /**
     * The phone's address book holds these (name, number) contacts, and Home, opened logged in,
     * starts the contacts upload 1 s later, which the system then runs.
     */
    private static void loadContacts(String[]... contacts) throws Exception {
        // The rows are static and outlive each test, so they are cleared before this test's
        // contacts are added.
        PhoneContacts.rows.clear();
        PhoneContacts.rows.addAll(java.util.Arrays.asList(contacts));
        // Registers PhoneContacts under the contacts authority, so the app's queries of the
        // phone's contacts reach it.
        Robolectric.setupContentProvider(PhoneContacts.class, android.provider.ContactsContract.AUTHORITY);
        Robolectric.buildActivity(HomeActivity.class).setup();
        // 1.1 s of idle passes the 1 s delay after which Home starts the upload service.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent started;
        // Other services may start before it; each call removes one started Intent until the
        // LoadContactsService one comes up.
        while (!(started = shadowOf(app).getNextStartedService()).getComponent().getClassName()
                .equals(com.norletia.picqas.task.LoadContactsService.class.getName())) {
            continue;
        }
        // The service is not run by Robolectric on its own: it is built from that Intent and its
        // command run once, with flags 0 and start id 1.
        Robolectric.buildIntentService(com.norletia.picqas.task.LoadContactsService.class, started).create().startCommand(0, 1);
        // The last-update time in the preferences is greater than 0 once the service has stored
        // the upload.
        Waits.until(() -> PrefAppStore.getUserContactsLastUpdateTime(app) > 0);
    }

    /** Robolectric has no contacts provider: the phone's contacts, as rows of the phone numbers' table. */
    public static class PhoneContacts extends android.content.ContentProvider {
        /**
         * Each entry is a name and a number; the list is shared by every query and by every test.
         */
        static final List<String[]> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query returns all rows whatever its uri, selection, arguments or order, with
            // only the columns asked for.
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(projection);
            for (int i = 0; i < rows.size(); i++) {
                Object[] row = new Object[projection.length];
                for (int c = 0; c < projection.length; c++) {
                    // CONTACT_ID is the row's index plus 1, so two rows get ids 1 and 2; a column
                    // other than the id, the name and the number is null.
                    row[c] = projection[c].equals(android.provider.ContactsContract.CommonDataKinds.Phone.CONTACT_ID) ? i + 1
                            : projection[c].equals(android.provider.ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME) ? rows.get(i)[0]
                            : projection[c].equals(android.provider.ContactsContract.CommonDataKinds.Phone.NUMBER) ? rows.get(i)[1] : null;
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(android.net.Uri uri) {
            return null;
        }

        /**
         * Writes are not stored: insert returns null, delete and update report 0 rows.
         */
        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Utils.isFastDoubleClick drops a tap within 0.8 s of the last one anywhere in the app: a user's taps are further apart. */
    private static void pause() throws Exception {
        // 900 ms is 0.1 s past the 0.8 s window, so the next tap is taken.
        long at = System.currentTimeMillis() + 900;
        Waits.until(() -> System.currentTimeMillis() >= at);
    }

    private static PopupWindow latestPopup() {
        // The application shadow returns the most recently created popup, whether or not it still
        // shows.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static AdapterView<?> gridOfLatestPopup() throws Exception {
        // Waits for the popup to show, then casts its content view's first child to the grid of
        // choices.
        Waits.until(() -> latestPopup() != null && latestPopup().isShowing());
        return (AdapterView<?>) ((ViewGroup) latestPopup().getContentView()).getChildAt(0);
    }
}
