/*
 * Robolectric tests of the home screen and the screens it opens, each run as a logged-in user
 * against the backend that call(...) reaches. A test seeds server state first (serverWith,
 * loginAs, registerUser, call), then launches home through the manifest's launcher activity with
 * launchHome, and asserts on views, recorded intents, toasts and dialogs. The helpers read lists
 * the way their adapters draw them, drive the main looper by fake time for animations and
 * countdowns, and post EventBus events to stand in for the app's own notifications. Screens show
 * the server's answers from when they load, so data changed after a launch needs an event or a
 * pause and resume, followed by settle, before it appears.
 */
package com.rallerel.microstep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.rallerel.microstep.dialog.UpgradeDialog;
import com.rallerel.microstep.enums.NoticeType;
import com.rallerel.microstep.enums.UpdateType;
import com.rallerel.microstep.main.home.HtmlNormalActivity;
import com.rallerel.microstep.main.home.MainActivity;
import com.rallerel.microstep.main.home.MatchScheduleActivity;
import com.rallerel.microstep.main.home.RankActivity;
import com.rallerel.microstep.main.home.fragment.RankFrag;
import com.rallerel.microstep.main.mine.AddFriendActivity;
import com.rallerel.microstep.main.mine.ConversationListActivity;
import com.rallerel.microstep.main.mine.TeamListActivity;
import com.rallerel.microstep.main.mine.UserInfoDetailActivity;
import com.rallerel.microstep.main.mine.model.NoticeModel;
import com.rallerel.microstep.model.UpdateTypeModel;
import com.rallerel.microstep.thirdparty.pullToRefresh.PullToRefreshListView;
import com.rallerel.microstep.util.Const;
import com.tencent.mm.sdk.openapi.WXApiImpl;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UpdateResponse;
import com.valvirix.weibuyundong.R;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.BackendServer;

/** Home screen jobs (jobs.md §B 9-15, 20's entry, 22, 23), started from the launcher as a logged-in user. */
public class HomeJobsTest extends JobTestBase {

    // ---------------- helpers ----------------

    /** The launcher intent of the manifest, followed to the home screen; the first answers are shown. */
    private ActivityController<MainActivity> launchHome() throws Exception {
        // getLaunchIntentForPackage resolves the manifest's MAIN/LAUNCHER activity, so the test
        // follows whichever activity the app really starts with instead of naming one.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup runs create, start and resume; the launcher is expected to start the next screen
        // during that, and the shadow records the intent instead of launching it.
        Activity launcher = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // Started activities are not run automatically; the recorded intent is popped here, and
        // MainActivity is built from that same intent so it receives the launcher's extras.
        Intent next = shadowOf(launcher).getNextStartedActivity();
        // Any other class here means the launcher did not route a logged-in user straight to home.
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, next).setup();
        // The javadoc's first answers are whatever settle lets finish before the screen is
        // returned.
        settle();
        return home;
    }

    /**
     * Throws ClassCastException if the id names a view that is not a TextView, and
     * NullPointerException if it is absent from the layout.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void click(Activity a, int id) {
        // performClick returns false when no click listener is attached, so a dead button fails
        // here instead of silently doing nothing.
        assertTrue(a.findViewById(id).performClick());
    }

    /**
     * Arguments alternate key and value, e.g. with("token", "t", "count", 800) gives {token=t,
     * count=800}; an odd count throws on the missing value, a non-String key throws
     * ClassCastException, and a repeated key keeps its later value.
     */
    private static Map<String, Object> with(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    /** Uploads a user's steps of today, as that user's step service would. */
    private void steps(JSONObject user, int count) throws Exception {
        // The count is boxed as an Integer into the request parameters.
        call("position_update", with("token", user.getString("token"), "count", count));
    }

    /** Opens the system menu and lets its animation end. */
    private void openSystemMenu(Activity home) {
        // The click starts the menu's animation; animate lets it run to its end before any item is
        // clicked.
        click(home, R.id.iv_system_menu);
        animate();
    }

    /** Runs the main looper 800 ms on (a menu's animation); no real time needs to pass. */
    private static void animate() {
        // idleFor advances the looper's fake clock and runs every task due within 800 ms, so a
        // test sees the menu's final visibility without waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
    }

    /** Row i of a list as the user sees it (the adapter's own row view). */
    private static View row(ListView list, int i) {
        android.widget.ListAdapter adapter = list.getAdapter();
        // Lists with headers or footers, such as a pull-to-refresh list, wrap their adapter;
        // unwrapping makes index i count data rows, not header rows.
        if (adapter instanceof android.widget.HeaderViewListAdapter) {
            adapter = ((android.widget.HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        // A null convertView makes the adapter inflate and bind a fresh row, the same binding the
        // screen shows.
        return adapter.getView(i, null, list);
    }

    /** A ranking page of a RankActivity, by its action. */
    private static RankFrag rankPage(RankActivity rank, String action) {
        // Each RankFrag carries its action in the "url" argument, e.g. "rank_sport"; the first
        // match is returned.
        for (android.support.v4.app.Fragment f : rank.getSupportFragmentManager().getFragments()) {
            if (f instanceof RankFrag && action.equals(f.getArguments().getString("url"))) {
                return (RankFrag) f;
            }
        }
        // No fragment with that action fails the test with the action as the message.
        throw new AssertionError(action);
    }

    private static ListView rankList(RankFrag page) {
        // getRefreshableView gives the ListView inside the pull-to-refresh wrapper; getView is
        // null until the fragment's view exists.
        return ((PullToRefreshListView) page.getView().findViewById(R.id.refresh_list)).getRefreshableView();
    }

    /** The rows of a ranking page as "name count". */
    private static List<String> rankRows(RankFrag page) {
        ListView list = rankList(page);
        List<String> rows = new ArrayList<>();
        // The ListView's count includes header and footer views, so they are subtracted: 12 items
        // with one header and one footer give 10 data rows.
        for (int i = 0; i < list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount(); i++) {
            View r = row(list, i);
            // Each entry reads like "nick 3000", the name and step or coin text of the row.
            rows.add(((TextView) r.findViewById(R.id.tv_name)).getText() + " "
                    + ((TextView) r.findViewById(R.id.tv_step_count)).getText());
        }
        return rows;
    }

    /** Seconds shown as HH:MM:SS. */
    private static long seconds(String hms) {
        // "01:02:03" gives 3600 + 120 + 3 = 3723; fewer than three parts throws
        // ArrayIndexOutOfBoundsException, non-digits NumberFormatException.
        String[] p = hms.split(":");
        return Long.parseLong(p[0]) * 3600 + Long.parseLong(p[1]) * 60 + Long.parseLong(p[2]);
    }

    private void back(Activity a) {
        // Only the down event is sent; the activity's back handling is expected to react to it
        // alone.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    // ---------------- tests ----------------

    /** Job 9: steps, rank and coins from Global, refreshed by the step and user-info events. */
    @Test
    public void homeShowsStepsRankAndCoins() throws Exception {
        JSONObject me = loginAs("13800000001");
        // A second user with 500 steps puts the newly logged-in user, at 0, in second place.
        steps(registerUser("13800000002", "secret1"), 500);
        ActivityController<MainActivity> controller = launchHome();
        MainActivity home = controller.get();
        assertEquals("2", text(home, R.id.tv_rank));
        assertEquals("100", text(home, R.id.tv_my_coins_layer));
        // The step notice is expected to read the count from Global; the assertion right after the
        // post shows the subscriber runs on the posting thread.
        global().setTodayStepCount(800);
        EventBus.getDefault().post(new NoticeModel(NoticeType.STEP_COUNT, 800));
        assertEquals("800", text(home, R.id.tv_my_stpes));
        // 800 now beats the other user's 500; the rank shown changes only after pause and resume
        // trigger a reload and settle lets it answer.
        steps(me, 800);
        controller.pause().resume();
        settle();
        assertEquals("1", text(home, R.id.tv_rank_layer));
        assertEquals("800", text(home, R.id.tv_my_step_layer));
    }

    /** Job 10: five guide layers, one per "我知道了"; after the fifth the guide never shows again. */
    @Test
    public void guideShowsFiveLayersThenNeverAgain() throws Exception {
        loginAs("13800000001");
        MainActivity home = launchHome().get();
        int[] layers = {R.id.view_layer1, R.id.view_layer2, R.id.view_layer3, R.id.view_layer4, R.id.view_layer5};
        int[] buttons = {R.id.tv_iknow1, R.id.tv_iknow2, R.id.tv_iknow3, R.id.tv_iknow4, R.id.tv_iknow5};
        // Layers appear in order: layer i is visible until its own button is pressed, and the
        // guide container stays visible until the fifth.
        for (int i = 0; i < 5; i++) {
            assertEquals(View.VISIBLE, home.findViewById(R.id.tv_guide_layer).getVisibility());
            assertEquals(View.VISIBLE, home.findViewById(layers[i]).getVisibility());
            click(home, buttons[i]);
            assertEquals(View.GONE, home.findViewById(layers[i]).getVisibility());
        }
        assertEquals(View.GONE, home.findViewById(R.id.tv_guide_layer).getVisibility());
        // A second launch in the same test sees the state the completed guide left behind.
        MainActivity again = launchHome().get();
        assertEquals(View.GONE, again.findViewById(R.id.tv_guide_layer).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.view_layer1).getVisibility());
    }

    /** Rule of job 10: a guide left before its fifth layer starts again from the first on the next start. */
    @Test
    public void guideLeftHalfwayStartsOver() throws Exception {
        loginAs("13800000001");
        MainActivity home = launchHome().get();
        click(home, R.id.tv_iknow1);
        click(home, R.id.tv_iknow2);
        // Two presses leave the third layer showing, so the guide is left unfinished.
        assertEquals(View.VISIBLE, home.findViewById(R.id.view_layer3).getVisibility());
        // The restart at the first layer shows that progress short of the fifth layer is not kept
        // between launches.
        MainActivity again = launchHome().get();
        assertEquals(View.VISIBLE, again.findViewById(R.id.tv_guide_layer).getVisibility());
        assertEquals(View.VISIBLE, again.findViewById(R.id.view_layer1).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.view_layer3).getVisibility());
    }

    /** Job 11: with a host team the bar counts down to the team's next match (team 2 plays in two days). */
    @Test
    public void hostTeamBarCountsDownToNextMatch() throws Exception {
        JSONObject me = loginAs("13800000001");
        // fav_team makes team 2 the user's host team on the server before home loads it.
        call("fav_team", with("token", me.getString("token"), "teamid", 2));
        // before and after bracket the launch in whole seconds; the +1 on after covers the
        // fraction the division drops.
        long before = System.currentTimeMillis() / 1000;
        MainActivity home = launchHome().get();
        String shown = text(home, R.id.tv_score_time);
        long after = System.currentTimeMillis() / 1000 + 1;
        // starttime, in seconds, is the next match's start as the server reports it.
        long start = call("myteam", with("token", me.getString("token"))).getJSONObject("data").getLong("starttime");
        assertEquals(2, global().hostTeam().team_id);
        assertEquals("距离比赛还有", text(home, R.id.tv_tip));
        // what was left when the answer came, counted down since: between what is left now and at the launch
        assertTrue(shown, seconds(shown) >= start - after - 1 && seconds(shown) <= start - before);
        // E.g. before=1000, after=1003, start=1100 require a shown value from 96 to 100 s; 1.5 s
        // of fake time then lets the per-second countdown tick at least once, so the value must
        // drop.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(seconds(text(home, R.id.tv_score_time)) < seconds(shown));
    }

    /** Rule of job 11: a played match shows its score, a postponed one (no result) the countdown. */
    @Test
    public void barShowsScoreOfPlayedMatchAndCountdownOfPostponedOne() throws Exception {
        serverWith(data -> {
            JSONArray matches = data.optJSONArray("matches");
            // Walking backwards keeps indexes valid, since remove(i) shifts every later element
            // down.
            for (int i = matches.length() - 1; i >= 0; i--) {
                int id = matches.optJSONObject(i).optInt("id");
                if (id == 11 || id == 12 || id == 14 || id == 15) {
                    matches.remove(i);  // teams 2 and 7 then have no match after yesterday
                } else if (id == 6) {
                    matches.optJSONObject(i).remove("score");  // yesterday's 6:7 without a result
                }
            }
        });
        JSONObject me = loginAs("13800000001");
        call("fav_team", with("token", me.getString("token"), "teamid", 2));
        MainActivity home = launchHome().get();
        // Team 2's latest match now has a result, so the bar shows its score instead of a
        // countdown.
        assertEquals("比赛得分", text(home, R.id.tv_tip));
        assertEquals("1:0", text(home, R.id.tv_score_time));
        // The server change reaches the screen only through the HOST_TEAM_CHANGE event; settle
        // waits for the reload it starts.
        call("fav_team", with("token", me.getString("token"), "teamid", 7));
        EventBus.getDefault().post(new UpdateTypeModel(false, UpdateType.HOST_TEAM_CHANGE));
        settle();
        assertEquals("距离比赛还有", text(home, R.id.tv_tip));
        // Team 7's latest match lies in the past and has no score, so the countdown shows zero
        // time left.
        assertEquals("00:00:00", text(home, R.id.tv_score_time));
    }

    /** Job 12: no host team: the system menu leads to the team list; a chosen team is saved and shown. */
    @Test
    public void chooseHostTeam() throws Exception {
        JSONObject me = loginAs("13800000001");
        MainActivity home = launchHome().get();
        // Without a host team the system menu button starts the team list instead of opening the
        // menu.
        click(home, R.id.iv_system_menu);
        Activity teams = startNext(home);
        assertEquals(TeamListActivity.class, teams.getClass());
        settle();
        // A row holds two teams; the second cell of row 0 is team 2, and clicking it chooses that
        // team.
        View row = row(((PullToRefreshListView) teams.findViewById(R.id.refresh_list)).getRefreshableView(), 0);
        assertEquals("上海海豚", ((TextView) row.findViewById(R.id.tv_team_name2)).getText().toString());
        assertTrue(row.findViewById(R.id.view_second).performClick());
        settle();
        // The choice is checked on the server before the confirmation dialog is answered.
        assertEquals(2, call("myteam", with("token", me.getString("token"))).getJSONObject("data").getInt("teamid"));
        Dialog done = ShadowDialog.getLatestDialog();
        // Confirming the dialog closes the team list and updates Global and the home bar.
        assertTrue(done.findViewById(R.id.tv_confirm).performClick());
        assertTrue(teams.isFinishing());
        assertEquals(2, global().hostTeam().team_id);
        assertEquals("距离比赛还有", text(home, R.id.tv_tip));
    }

    /** Job 13: the system menu opens the team's pages from teamlink; the page's JS share goes to WeChat. */
    @Test
    public void systemMenuOpensTeamPages() throws Exception {
        JSONObject me = loginAs("13800000001");
        call("fav_team", with("token", me.getString("token"), "teamid", 2));
        MainActivity home = launchHome().get();
        // items and pages are parallel arrays: item i must open a page titled pages[i][0] at the
        // path pages[i][1] for team 2.
        int[] items = {R.id.tv_official_home_page, R.id.tv_gold_rank, R.id.tv_match_result, R.id.tv_news};
        String[][] pages = {{"官微", "website"}, {"积分榜", "ladder"}, {"赛果", "match"}, {"新闻", "news"}};
        for (int i = 0; i < items.length; i++) {
            // Choosing an item closes the menu, so it is reopened on every pass; animate at the
            // end lets the closing run out first.
            openSystemMenu(home);
            click(home, items[i]);
            // In the loop the intents are only inspected, never launched.
            Intent page = shadowOf(home).getNextStartedActivity();
            assertEquals(pages[i][0], page.getStringExtra("title"));
            assertEquals(Const.REQUEST_URL + "/web/" + pages[i][1] + "?team=2",
                    page.getStringExtra("url"));
            animate();
        }
        openSystemMenu(home);
        click(home, R.id.tv_official_home_page);
        // This last pass launches the page for real to check the web view and its script bridge.
        Activity web = startNext(home);
        assertEquals(HtmlNormalActivity.class, web.getClass());
        assertEquals("官微", text(web, R.id.tv_title));
        WebView view = web.findViewById(R.id.webview);
        String url = shadowOf(view).getLastLoadedUrl();
        assertEquals(Const.REQUEST_URL + "/web/website?team=2", url);
        // The URL is fetched directly to confirm the backend serves a page for it.
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("website"));
        }
        // The object the page's script sees as "app" is reached by reflection, as its class is not
        // referenced here.
        Object app = shadowOf(view).getJavascriptInterface("app");
        java.lang.reflect.Method share = app.getClass().getMethod("share", String.class, String.class, String.class,
                String.class, String.class);
        share.setAccessible(true);
        // With WeChat reported as not installed, share is expected to stop at a toast.
        share.invoke(app, url, "", "上海海豚", "新闻", "1");
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
        WXApiImpl.setInstalled(true);
        share.invoke(app, url, Const.REQUEST_URL + "/images/team/2_icon.png", "上海海豚", "新闻", "1");
        // A one-element array lets the lambda store the intent it finds.
        Intent[] wechat = {null};
        until(() -> {
            // Every intent the application started is drained, keeping the last one aimed at a
            // WXEntryActivity; until is given a condition that holds once one has been seen.
            for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                boolean entry = next.getComponent() != null && next.getComponent().getClassName().endsWith(".wxapi.WXEntryActivity");
                wechat[0] = entry ? next : wechat[0];
            }
            return wechat[0] != null;
        });
        assertEquals(2, wechat[0].getIntExtra(WXApiImpl.EXTRA_COMMAND_TYPE, 0));  // SendMessageToWX
    }

    /** Job 14: the schedule lists the team's matches from team_round, scrolled to the last one before now. */
    @Test
    public void matchScheduleScrolledToToday() throws Exception {
        JSONObject me = loginAs("13800000001");
        call("fav_team", with("token", me.getString("token"), "teamid", 2));
        MainActivity home = launchHome().get();
        openSystemMenu(home);
        click(home, R.id.tv_match_live);
        Activity schedule = startNext(home);
        assertEquals(MatchScheduleActivity.class, schedule.getClass());
        settle();
        ListView list = schedule.findViewById(R.id.lv_listview);
        // Two matches before now and two after, in date order.
        assertEquals(4, list.getCount());  // team 2: 3 days and 1 day ago, in 2 and 3 days
        // Position 1 is the match one day ago, the last one before now.
        assertEquals(1, list.getSelectedItemPosition());
    }

    /** Job 15: five ranking tabs, each ordered by the server from its own data; a row opens the profile. */
    @Test
    public void rankingTabsAndProfile() throws Exception {
        serverWithSettings("compare_starttime", 0);  // compares at any hour
        JSONObject me = loginAs("13800000001");
        JSONObject b = registerUser("13800000002", "secret1"), c = registerUser("13800000003", "secret1");
        steps(me, 3000);
        steps(b, 1000);
        // The request and its acceptance with status 2 make c the user's friend; b stays a
        // stranger.
        call("add_friend", with("token", me.getString("token"), "friendid", c.getString("uid")));
        call("accept_friend", with("token", c.getString("token"), "friendid", me.getString("uid"), "status", 2));
        call("compare", with("token", c.getString("token"), "uid", b.getString("uid")));  // b wins 10 coins
        BackendServer.markPaid(call("createorder", with("token", c.getString("token"), "id", 1))
                .getJSONObject("data").getString("orderid"));  // c buys 60 coins
        MainActivity home = launchHome().get();
        click(home, R.id.tv_rank);
        RankActivity rank = (RankActivity) startNext(home);
        settle();
        String m = me.getString("nickname"), bn = b.getString("nickname"), cn = c.getString("nickname");
        // The friend tab holds the user and friends only, so b is missing.
        assertEquals(List.of(m + " 3000", cn + " 0"), rankRows(rankPage(rank, "rank_friend")));
        assertEquals(List.of(m + " 3000", bn + " 1000", cn + " 0"), rankRows(rankPage(rank, "rank_sport")));
        // The PK tab counts compares won: b won the one against c.
        assertEquals(List.of(bn + " 1", m + " 0", cn + " 0"), rankRows(rankPage(rank, "rank_pk")));
        assertEquals(List.of(m + " 0", bn + " 0", cn + " 0"), rankRows(rankPage(rank, "rank_arena")));
        // Coins from a start of 100: c has 100 + 60 - 10 = 150, b 100 + 10 = 110, the user 100.
        assertEquals(List.of(cn + " 150", bn + " 110", m + " 100"), rankRows(rankPage(rank, "rank_gold")));
        // Row 0 of the gold tab is c, so the profile opened must carry c's uid.
        assertTrue(row(rankList(rankPage(rank, "rank_gold")), 0).performClick());
        Intent profile = shadowOf(rank).getNextStartedActivity();
        assertEquals(UserInfoDetailActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(c.getString("uid"), profile.getStringExtra("userId"));
    }

    /** Job 15's friend tab for a user with no friends: its empty view invites to the add friends screen. */
    @Test
    public void friendRankWithoutFriendsInvites() throws Exception {
        loginAs("13800000001");
        MainActivity home = launchHome().get();
        click(home, R.id.tv_rank);
        RankActivity rank = (RankActivity) startNext(home);
        settle();
        // The empty view shows while the friend tab's adapter has no rows; its invite button leads
        // to adding friends.
        View empty = rankList(rankPage(rank, "rank_friend")).getEmptyView();
        assertEquals(View.VISIBLE, empty.getVisibility());
        empty.findViewById(R.id.tv_invite).performClick();
        assertEquals(AddFriendActivity.class.getName(), shadowOf(rank).getNextStartedActivity().getComponent().getClassName());
    }

    /** Rule of job 15: pages of 10; pulling up adds the next page, then says there is no more; pulling down reloads. */
    @Test
    public void rankPaging() throws Exception {
        loginAs("13800000001");
        String last = null;
        // i from 2 to 12 registers eleven users, "13800000012" to "13800000022", making twelve
        // with the user logged in, all at 0 steps.
        for (int i = 2; i <= 12; i++) {
            last = registerUser("138000000" + (10 + i), "secret1").getString("nickname");
        }
        MainActivity home = launchHome().get();
        click(home, R.id.tv_rank);
        RankActivity rank = (RankActivity) startNext(home);
        settle();
        RankFrag sport = rankPage(rank, "rank_sport");
        // The first page holds 10 of the 12 users.
        assertEquals(10, rankRows(sport).size());
        // The fragment's pull-up callback is called directly; the pulled view is not used, so null
        // is passed.
        sport.onPullUpToRefresh(null);
        settle();
        List<String> rows = rankRows(sport);
        // The second page adds the remaining two, and the last user registered is in the last row.
        assertEquals(12, rows.size());
        assertEquals(last + " 0", rows.get(11));
        // A third page comes back empty: a toast, and the rows stay as they are.
        sport.onPullUpToRefresh(null);
        settle();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_more_data), ShadowToast.getTextOfLatestToast());
        assertEquals(12, rankRows(sport).size());
        // Pulling down reloads from the first page, dropping the second.
        sport.onPullDownToRefresh(null);
        settle();
        assertEquals(10, rankRows(sport).size());
    }

    /** Job 20 (entry): the message icon needs an IM token; with one it opens the conversation list. */
    @Test
    public void messageIconOpensConversationsWithImToken() throws Exception {
        loginAs("13800000001");
        MainActivity home = launchHome().get();
        while (shadowOf(home).getNextStartedActivity() != null) {
            continue;  // the location permission request
        }
        click(home, R.id.iv_msg);
        // Without an IM token the click only toasts and starts nothing.
        assertEquals("融云token获取失败，无法初始化融云服务", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
        // The login event is expected to make home obtain the IM token; settle waits for that
        // before the second click.
        EventBus.getDefault().post(new UpdateTypeModel(false, UpdateType.USER_LOGIN));
        settle();
        click(home, R.id.iv_msg);
        assertEquals(ConversationListActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /** Job 22: no prompt without a newer version; with one after setting, an optional UpgradeDialog. */
    @Test
    public void updatePromptAfterSetting() throws Exception {
        loginAs("13800000001");
        // No update response is set yet, so the launch must not show an UpgradeDialog.
        launchHome();
        assertFalse(ShadowDialog.getLatestDialog() instanceof UpgradeDialog);
        UpdateResponse newer = new UpdateResponse();
        newer.version = "1.1";
        newer.target_size = "2048";
        newer.updateLog = "修复问题";
        // The update agent hands this response to the next launch, which shows it as a newer
        // version.
        UmengUpdateAgent.setUpdateResponse(newer);
        launchHome();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof UpgradeDialog);
        assertTrue(dialog.isShowing());
        // A cancelable dialog with tv_check visible is the optional form of the prompt.
        assertTrue(shadowOf(dialog).isCancelable());
        assertEquals("修复问题", ((TextView) dialog.findViewById(R.id.tv_upgrade_info)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.tv_check).getVisibility());
    }

    /** Rule of job 22: the prompt is forced when the server's version_code is above the app's. */
    @Test
    public void updateForcedWhenServerVersionIsAbove() throws Exception {
        // A server version_code of 2, above the app's own, is meant to force the update.
        serverWithSettings("version_code", 2);
        loginAs("13800000001");
        UpdateResponse newer = new UpdateResponse();
        newer.version = "2.0";
        newer.target_size = "2048";
        UmengUpdateAgent.setUpdateResponse(newer);
        launchHome();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof UpgradeDialog);
        // The forced form cannot be cancelled and hides linear_layout, leaving only update now.
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.tv_update_now).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.linear_layout).getVisibility());
    }

    /** Job 23: back closes an open menu; then two presses within 2 s leave, presses further apart only warn. */
    @Test
    public void backClosesMenuThenTwoPressesLeave() throws Exception {
        loginAs("13800000001");
        MainActivity home = launchHome().get();
        String hint = home.getString(R.string.exit_app);
        // The personal menu is opened first so the first back press has a menu to close.
        click(home, R.id.iv_personal_menu);
        animate();
        assertEquals(View.VISIBLE, home.findViewById(R.id.tv_mine).getVisibility());
        back(home);
        animate();
        assertEquals(View.GONE, home.findViewById(R.id.tv_mine).getVisibility());
        // Closing a menu with back shows no exit hint.
        assertNull(ShadowToast.getTextOfLatestToast());
        back(home);
        // The first back press with no menu open only warns with the exit hint.
        assertEquals(hint, ShadowToast.getTextOfLatestToast());
        // 2100 ms of fake time passes the 2 s window, so the next press counts as a first press
        // again.
        idleFor(2100);
        back(home);
        // That press only warned; the next one, with no time passing, falls inside the window and
        // leaves.
        assertFalse(home.isFinishing());
        back(home);
        assertTrue(home.isFinishing());
    }
}
