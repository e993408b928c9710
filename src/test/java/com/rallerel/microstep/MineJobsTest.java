package com.rallerel.microstep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.rallerel.microstep.dialog.StoreDialog;
import com.rallerel.microstep.dialog.UpgradeDialog;
import com.rallerel.microstep.enums.UpdateType;
import com.rallerel.microstep.main.account.LoginActivity;
import com.rallerel.microstep.main.home.ImageBrowserActivity;
import com.rallerel.microstep.main.home.MainActivity;
import com.rallerel.microstep.main.mine.AboutUsActivity;
import com.rallerel.microstep.main.mine.FeedBackActivity;
import com.rallerel.microstep.main.mine.MineActivity;
import com.rallerel.microstep.main.mine.MyCoinRecordActivity;
import com.rallerel.microstep.main.mine.MyDojoRecordActivity;
import com.rallerel.microstep.main.mine.MyForceRecordActivity;
import com.rallerel.microstep.main.mine.SettingActivity;
import com.rallerel.microstep.main.mine.TeamListActivity;
import com.rallerel.microstep.main.mine.UserInfoDetailActivity;
import com.rallerel.microstep.model.UpdateTypeModel;
import com.rallerel.microstep.thirdparty.pullToRefresh.PullToRefreshListView;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UpdateResponse;
import com.valvirix.weibuyundong.R;

import de.greenrobot.event.EventBus;

import io.rong.imkit.RongIM;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Personal centre, profiles, records and settings (jobs 8, 24, 29, 31, 32, 37-39, 45-47, 51, 52), each
 * started as a logged-in user, and the rules they rest on.
 */
public class MineJobsTest extends JobTestBase {

    private static String text(Activity a, int id) {
        // The lookup starts from the decor view, so an id anywhere in the window is found. A
        // missing id, or a view that is not a TextView, throws.
        return text(a.getWindow().getDecorView(), id);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The home screen as the launcher opens it for a logged-in user (user info and settings loaded). */
    private void home() {
        // The activity is not kept. Only the loads its setup starts, and which settle waits for,
        // matter to the tests that call this.
        Robolectric.buildActivity(MainActivity.class).setup();
        settle();
    }

    private <T extends Activity> T open(Class<T> cls, JSONObject user) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        // With user null the screen gets no userId extra. Otherwise the extra is the target's uid
        // as a string.
        T a = Robolectric.buildActivity(cls, user == null ? intent : intent.putExtra("userId", user.optString("uid")))
                .setup().get();
        settle();
        return a;
    }

    private static Map<String, Object> as(JSONObject user, Object... kv) {
        // Map.of gives an immutable map, so it is copied into a HashMap before the extra pairs go
        // in. A pair named token would replace the user's token.
        Map<String, Object> m = new HashMap<>(Map.of("token", user.optString("token")));
        // kv alternates name and value: as(me, "count", 4321) gives token plus count=4321.
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private JSONObject person(JSONObject viewer, JSONObject target) throws Exception {
        return call("person", as(viewer, "targetid", target.optString("uid"))).getJSONObject("data");
    }

    /** A field of the backend stand-in's state (its classes are package-private). */
    private static Field field(Object o, String name) throws Exception {
        // getDeclaredField finds only fields declared on the object's own class, not inherited
        // ones.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private Object store(String name) throws Exception {
        // With name null the whole store is returned; the week-paging test needs this to call the
        // store's method.
        Object store = field(server, "store").get(server);
        return name == null ? store : field(store, name).get(store);
    }

    private Object serverUser(JSONObject user) throws Exception {
        // Users are keyed by the integer uid, so the uid is read with optInt; a String key would
        // find nothing.
        return ((Map<?, ?>) store("users")).get(user.optInt("uid"));
    }

    /** Compares are allowed at any hour, so the tests do not depend on the clock. */
    private void compareAnyHour() throws Exception {
        ((JSONObject) store("settings")).put("compare_starttime", 0);
    }

    /** Taps the row at position of the latest ListDialog. */
    private static void pick(int position) {
        ((ListView) dialog().findViewById(R.id.lv_listview)).performItemClick(null, position, 0);
    }

    private static ListView list(Activity a) {
        // The list inside the pull-to-refresh wrapper. Its adapter puts the header at position 0,
        // so data rows start at 1.
        return ((PullToRefreshListView) a.findViewById(R.id.refresh_list)).getRefreshableView();
    }

    /** A row of a record screen's list (0 = header) as its adapter shows it. */
    private static View row(Activity a, int position) {
        // Asks the adapter for a new view on each call rather than reading visible children, so
        // rows off screen can be checked too.
        return list(a).getAdapter().getView(position, null, list(a));
    }

    /** The record screen's header figures, "one/two/three". */
    private static String header(Activity a) {
        View h = row(a, 0);
        // Header figures 0, 100 and 100 give 0/100/100.
        return text(h, R.id.tv_one) + "/" + text(h, R.id.tv_two) + "/" + text(h, R.id.tv_three);
    }

    /** Runs the main looper's clock millis on (the screen's timers), then waits for the answers. */
    private void after(long millis) {
        // Moves the looper clock by exactly millis so that posts delayed by up to that long run.
        // settle then waits for any requests they started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        settle();
    }

    private static void swipe(View v, float fromX, float toX) {
        // Down, move and up share one down time and are 10 ms apart. The y drift of 4 px keeps the
        // gesture horizontal, so from 100 to 600 is a rightward swipe.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 50, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 52, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 54, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    // ---------------- personal centre and profiles ----------------

    @Test
    public void personalCentreShowsOwnFiguresAndOpensTheOtherScreens() throws Exception {
        JSONObject me = loginAs("13800000011");
        JSONObject other = registerUser("13800000012", "secret1");
        // The other user praises me before the screen opens; this is the 1 the praise count shows.
        call("zan", as(other, "targetid", me.optString("uid")));
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        home.findViewById(R.id.tv_mine).performClick();
        Activity mine = startNext(home);
        settle();
        assertEquals(MineActivity.class, mine.getClass());
        assertEquals("用户0011", text(mine, R.id.tv_name));
        // 100 coins and 1 praise: the start coins and the praise given above.
        assertEquals("100", text(mine, R.id.tv_coin_count));
        assertEquals("1", text(mine, R.id.tv_praise_count));
        int[] links = {R.id.tv_my_step, R.id.iv_right, R.id.tv_coin_record, R.id.tv_my_team, R.id.tv_force_match,
                R.id.tv_my_dojo};
        Class<?>[] screens = {UserInfoDetailActivity.class, SettingActivity.class, MyCoinRecordActivity.class,
                TeamListActivity.class, MyForceRecordActivity.class, MyDojoRecordActivity.class};
        // links and screens are parallel arrays, so a tap on links[i] must start screens[i]. Only
        // the started intent is read; none of these screens is built.
        for (int i = 0; i < links.length; i++) {
            mine.findViewById(links[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void ownProfileShowsStatsAndTheWeekOfSteps() throws Exception {
        JSONObject me = loginAs("13800000021");
        // 4321 steps are reported for today before the profile opens. The best day, the week total
        // and today's bar all show 4321, and the streak is 1 day.
        call("position_update", as(me, "count", 4321));
        UserInfoDetailActivity detail = open(UserInfoDetailActivity.class, me);
        assertEquals("4321", text(detail, R.id.tv_most_of_day));
        assertEquals("1", text(detail, R.id.tv_days_of_last));
        assertEquals("4321", text(detail, R.id.tv_week_total_count));
        BarChart chart = detail.findViewById(R.id.barChart);
        // DayOfWeek counts Monday as 1, so subtracting 1 gives the chart index with Monday at 0; a
        // Wednesday is index 2.
        int today = LocalDate.now().getDayOfWeek().getValue() - 1;
        assertEquals(4321f, chart.getData().getDataSets().get(0).getEntryForIndex(today).getVal(), 0f);
        detail.findViewById(R.id.iv_portrait).performClick();
        assertEquals(ImageBrowserActivity.class, startNext(detail).getClass());
    }

    @Test
    public void ownProfileOffersNoActionsAndRefusesSelfPraise() throws Exception {
        JSONObject me = loginAs("13800000031");
        UserInfoDetailActivity detail = open(UserInfoDetailActivity.class, me);
        for (int id : new int[]{R.id.tv_send_msg, R.id.tv_challenge, R.id.tv_add_friend}) {
            assertEquals(View.GONE, detail.findViewById(id).getVisibility());
        }
        detail.findViewById(R.id.tv_praise_count).performClick();
        settle();
        assertEquals("您不能给自己点赞", getTextOfLatestToast());
        assertEquals(0, person(me, me).optInt("zan"));
    }

    @Test
    public void weekOfStepsPagesByWeekWithSwipes() throws Exception {
        JSONObject me = loginAs("13800000041");
        call("position_update", as(me, "count", 4321));
        Object user = serverUser(me);
        // Back-dates the account by 30 days, in seconds as this field holds time, so that last
        // week lies after the account's creation.
        field(user, "created").setLong(user, System.currentTimeMillis() / 1000 - 30 * 86400);
        Object store = store(null);
        // The store's private day(user, date) gives that user's entry for a date. It is invoked by
        // reflection to put steps on a past day.
        java.lang.reflect.Method day = store.getClass().getDeclaredMethod("day", user.getClass(), String.class);
        day.setAccessible(true);
        // Monday of this week, minus one week, plus two days: last week's Wednesday, as yyyy-MM-dd
        // text.
        Object lastWeek = day.invoke(store, user, LocalDate.now().with(DayOfWeek.MONDAY).minusWeeks(1).plusDays(2).toString());
        field(lastWeek, "count").setInt(lastWeek, 777);
        UserInfoDetailActivity detail = open(UserInfoDetailActivity.class, me);
        View chart = detail.findViewById(R.id.barChart);
        assertEquals("4321", text(detail, R.id.tv_week_total_count));
        // Swiping right from 100 to 600 pages back to last week, whose only steps are the 777 set
        // above.
        swipe(chart, 100, 600);
        settle();
        assertEquals("777", text(detail, R.id.tv_week_total_count));
        swipe(chart, 600, 100);
        assertEquals("4321", text(detail, R.id.tv_week_total_count));
        // Swiping forward from the current week again is refused with a toast and leaves this
        // week's total in place.
        swipe(chart, 600, 100);
        assertEquals("没有更多数据了", getTextOfLatestToast());
        assertEquals("4321", text(detail, R.id.tv_week_total_count));
    }

    @Test
    public void otherProfileIsPraisedAndAskedToBeFriend() throws Exception {
        JSONObject me = loginAs("13800000051");
        JSONObject other = registerUser("13800000052", "secret1");
        call("position_update", as(other, "count", 2500));
        UserInfoDetailActivity detail = open(UserInfoDetailActivity.class, other);
        assertEquals("用户0052", text(detail, R.id.tv_name));
        assertEquals("2500", text(detail, R.id.tv_week_total_count));
        // Not yet friends, so adding a friend is offered and a challenge is not.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tv_add_friend).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.tv_challenge).getVisibility());
        detail.findViewById(R.id.tv_praise_count).performClick();
        settle();
        assertEquals("您已成功点赞", getTextOfLatestToast());
        assertEquals("1", text(detail, R.id.tv_praise_count));
        assertEquals(1, person(me, other).optInt("zan"));
        detail.findViewById(R.id.tv_add_friend).performClick();
        settle();
        assertEquals("已请求添加好友", getTextOfLatestToast());
        assertEquals(View.GONE, detail.findViewById(R.id.tv_add_friend).getVisibility());
        // The other user's friend list, asked for with status 0, has me as its first entry.
        assertEquals(me.optString("uid"), call("get_friend", as(other, "status", 0)).getJSONArray("data")
                .getJSONObject(0).optString("userid"));
    }

    /**
     * Registers a user and makes both calls of the request: me asks, and the other answers with
     * status 2. After this the message and challenge actions show on the profile.
     */
    private JSONObject friendOf(JSONObject me, String mobile) throws Exception {
        JSONObject other = registerUser(mobile, "secret1");
        call("add_friend", as(me, "friendid", other.optString("uid")));
        call("accept_friend", as(other, "friendid", me.optString("uid"), "status", 2));
        return other;
    }

    @Test
    public void challengeAFriendWinsCoins() throws Exception {
        compareAnyHour();
        JSONObject me = loginAs("13800000061");
        JSONObject friend = friendOf(me, "13800000062");
        call("position_update", as(me, "count", 900));
        call("position_update", as(friend, "count", 300));
        home();
        UserInfoDetailActivity detail = open(UserInfoDetailActivity.class, friend);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tv_send_msg).getVisibility());
        detail.findViewById(R.id.tv_challenge).performClick();
        settle();
        // 900 steps beat 300, so the 10-coin stake moves from the friend to me: 100 + 10 = 110 and
        // 100 - 10 = 90.
        assertEquals("恭喜，您挑战成功\n获得10个金币", text(dialog().getWindow().getDecorView(), R.id.message));
        assertEquals(View.GONE, detail.findViewById(R.id.tv_challenge).getVisibility());
        assertEquals(110, person(me, me).optInt("gold"));
        assertEquals(90, person(me, friend).optInt("gold"));
    }

    @Test
    public void challengeWithTooFewCoinsLeadsToTheShop() throws Exception {
        compareAnyHour();
        JSONObject me = loginAs("13800000071");
        JSONObject friend = friendOf(me, "13800000072");
        Object user = serverUser(me);
        field(user, "gold").setInt(user, 5);
        home();
        UserInfoDetailActivity detail = open(UserInfoDetailActivity.class, friend);
        detail.findViewById(R.id.tv_challenge).performClick();
        Dialog ask = dialog();
        assertEquals("金币不足10金币，请充值", text(ask.getWindow().getDecorView(), R.id.message));
        // Confirming opens the shop dialog. No compare is made, so the compare log total stays 0.
        ask.findViewById(R.id.tv_confirm).performClick();
        assertTrue(dialog() instanceof StoreDialog && dialog().isShowing());
        assertEquals(0, call("comparelog", as(me)).getJSONObject("data").optInt("total"));
    }

    // ---------------- records ----------------

    @Test
    public void coinRecordGroupsByDateAndPages() throws Exception {
        JSONObject me = loginAs("13800000081");
        for (int i = 0; i < 10; i++) {
            // Ten letters, all with value 0. i / 7 gives matchid 10 for i 0 to 6 and 11 for i 7 to
            // 9. 1 + i % 7 gives types 1 to 7, then 1 to 3.
            call("arena_letter", as(me, "matchid", 10 + i / 7, "type", 1 + i % 7, "value", 0));
        }
        MyCoinRecordActivity coins = open(MyCoinRecordActivity.class, null);
        assertEquals("0/100/100", header(coins));
        // The count less the header row: ten rows on the first page.
        assertEquals(10, (list(coins).getCount() - 1));
        assertEquals("-10", text(row(coins, 1), R.id.tv_coin_count));
        // The first row opens a date group, so its date bar shows; the next row has the same date,
        // so its bar is hidden.
        assertEquals(View.VISIBLE, row(coins, 1).findViewById(R.id.view_date).getVisibility());
        assertEquals(View.GONE, row(coins, 2).findViewById(R.id.view_date).getVisibility());
        // Calling the pull-up handler directly loads the next page. It adds one row, +100, on the
        // same date as the row before, so that row's date bar is hidden.
        coins.onPullUpToRefresh(coins.findViewById(R.id.refresh_list));
        settle();
        assertEquals(11, (list(coins).getCount() - 1));
        assertEquals("+100", text(row(coins, 11), R.id.tv_coin_count));
        assertEquals(View.GONE, row(coins, 11).findViewById(R.id.view_date).getVisibility());
        // No settle before the assert: the toast for a page with nothing more must already show
        // after the pull-up call.
        coins.onPullUpToRefresh(coins.findViewById(R.id.refresh_list));
        assertEquals("没有更多数据了", getTextOfLatestToast());
    }

    @Test
    public void forceRecordShowsCompareResults() throws Exception {
        compareAnyHour();
        JSONObject me = loginAs("13800000091");
        JSONObject other = registerUser("13800000092", "secret1");
        call("position_update", as(me, "count", 50));
        // At 50 steps against the other's 0 the first compare wins. After the other reaches 80 the
        // second one loses.
        call("compare", as(me, "uid", other.optString("uid")));
        call("position_update", as(other, "count", 80));
        call("compare", as(me, "uid", other.optString("uid")));
        MyForceRecordActivity force = open(MyForceRecordActivity.class, null);
        // One win in two compares: 50%, 1 win, 2 in all. Newest first, so the loss is row 1 and
        // the win row 2.
        assertEquals("50%/1/2", header(force));
        assertEquals("-10", text(row(force, 1), R.id.tv_coin_count));
        assertEquals("+10", text(row(force, 2), R.id.tv_coin_count));
        row(force, 1).findViewById(R.id.iv_portrait).performClick();
        // Tapping the opponent's portrait starts a screen with the opponent's uid as its userId
        // extra.
        assertEquals(other.optString("uid"), shadowOf(force).getNextStartedActivity().getStringExtra("userId"));
    }

    @Test
    public void dojoRecordShowsChallengeLetters() throws Exception {
        JSONObject me = loginAs("13800000101");
        call("arena_letter", as(me, "matchid", 10, "type", 1, "value", 1));
        MyDojoRecordActivity dojo = open(MyDojoRecordActivity.class, null);
        assertEquals("0%/0/0", header(dojo));
        assertEquals(1, (list(dojo).getCount() - 1));
        // The row joins the guess and the 10-coin stake into one text, and the has-guess mark is
        // visible.
        assertEquals("我猜：主队胜  投注：10", text(row(dojo, 1), R.id.tv_guess));
        assertEquals(View.VISIBLE, row(dojo, 1).findViewById(R.id.tv_has_guess).getVisibility());
    }

    // ---------------- settings ----------------

    @Test
    public void avatarFromAlbumIsCroppedAndUploaded() throws Exception {
        JSONObject me = loginAs("13800000111");
        SettingActivity s = open(SettingActivity.class, null);
        s.findViewById(R.id.view_portrait).performClick();
        // The portrait view opens a list dialog: row 1 picks from the album, and row 0 takes a
        // photo.
        pick(1);
        Intent pickIntent = shadowOf(s).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pickIntent.getAction());
        File photo = new File(s.getCacheDir(), "album.jpg");
        writeJpeg(photo);
        // The pick result is a file URI to a real JPEG; the screen answers it by starting the crop
        // intent.
        shadowOf(s).receiveResult(pickIntent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent crop = shadowOf(s).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop writes to the output URI the screen chose, so the test writes a JPEG there
        // before returning the result.
        writeJpeg(new File(((Uri) crop.getParcelableExtra("output")).getPath()));
        shadowOf(s).receiveResult(crop, Activity.RESULT_OK, new Intent());
        settle();
        assertEquals("个人信息修改成功", getTextOfLatestToast());
        String avatar = person(me, me).optString("avatar");
        assertEquals("/uploads/avatar/" + me.optString("uid") + ".jpg", avatar);
        assertTrue(global().getUserPortrait().endsWith(avatar));
    }

    /**
     * A blank 40x40 bitmap compressed at quality 90 gives a small but valid JPEG.
     */
    private static void writeJpeg(File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    @Test
    public void cameraWithoutPermissionShowsTheAppsMessage() throws Exception {
        loginAs("13800000121");
        SettingActivity s = open(SettingActivity.class, null);
        s.findViewById(R.id.view_portrait).performClick();
        pick(0);
        // The camera row asks for permission with request code 5. The denial is then fed to the
        // handler with the same code.
        assertEquals(5, shadowOf(s).getLastRequestedPermission().requestCode);
        s.onRequestPermissionsResult(5, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("未获取到拍照权限,需要拍照,请到授权中心去修改权限", getTextOfLatestToast());
    }

    @Test
    public void nicknameIsSavedAfterThePauseAndGenderAtOnce() throws Exception {
        JSONObject me = loginAs("13800000131");
        SettingActivity s = open(SettingActivity.class, null);
        ((EditText) s.findViewById(R.id.et_nick_name)).setText("跑步达人");
        after(1000);
        assertEquals("用户0131", person(me, me).optString("nickname"));
        after(1600);
        assertEquals("跑步达人", person(me, me).optString("nickname"));
        s.findViewById(R.id.view_gender).performClick();
        // The gender choice is saved at once, with no pause: row 1 becomes sex 0.
        pick(1);
        settle();
        assertEquals(0, person(me, me).optInt("sex"));
        assertEquals("女", text(s, R.id.tv_gender));
    }

    @Test
    public void emptyNicknameBlocksLeaving() throws Exception {
        JSONObject me = loginAs("13800000141");
        SettingActivity s = open(SettingActivity.class, null);
        ((EditText) s.findViewById(R.id.et_nick_name)).setText("");
        s.findViewById(R.id.iv_left).performClick();
        assertEquals("用户昵称不能为空", getTextOfLatestToast());
        // Resetting between the two tries makes the second assert see a toast raised by the back
        // key, not the one from the arrow.
        ShadowToast.reset();
        s.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("用户昵称不能为空", getTextOfLatestToast());
        assertFalse(s.isFinishing());
        // Even after a 3 s pause the empty name is not saved; the old nickname stays.
        after(3000);
        assertEquals("用户0141", person(me, me).optString("nickname"));
    }

    @Test
    public void checkForUpdateSaysLatestOrOffersTheNewVersion() throws Exception {
        loginAs("13800000161");
        SettingActivity s = open(SettingActivity.class, null);
        s.findViewById(R.id.view_check_upgrade).performClick();
        settle();
        assertEquals("当前已是最新版本", getTextOfLatestToast());
        // A response with version 2.0 makes the next check offer an upgrade. It is cleared in
        // finally, so later checks again report no update.
        UpdateResponse newer = new UpdateResponse();
        newer.version = "2.0";
        newer.target_size = "2048";
        newer.updateLog = "更快的计步";
        UmengUpdateAgent.setUpdateResponse(newer);
        try {
            s.findViewById(R.id.view_check_upgrade).performClick();
            settle();
        } finally {
            UmengUpdateAgent.setUpdateResponse(null);
        }
        assertTrue(dialog() instanceof UpgradeDialog && dialog().isShowing());
        assertEquals("更快的计步", text(dialog().getWindow().getDecorView(), R.id.tv_upgrade_info));
    }

    @Test
    public void aboutShowsTheVersion() throws Exception {
        loginAs("13800000171");
        SettingActivity s = open(SettingActivity.class, null);
        s.findViewById(R.id.tv_about_us).performClick();
        Activity about = startNext(s);
        assertEquals(AboutUsActivity.class, about.getClass());
        String version = s.getPackageManager().getPackageInfo(s.getPackageName(), 0).versionName;
        assertEquals("微步运动" + version, text(about, R.id.tv_text));
    }

    @Test
    public void feedbackIsSent() throws Exception {
        loginAs("13800000181");
        SettingActivity s = open(SettingActivity.class, null);
        s.findViewById(R.id.tv_feed_back).performClick();
        FeedBackActivity fb = (FeedBackActivity) startNext(s);
        ((EditText) fb.findViewById(R.id.et_text)).setText("希望增加夜间模式");
        ((EditText) fb.findViewById(R.id.et_contact)).setText("13800000181");
        fb.findViewById(R.id.tv_send).performClick();
        settle();
        assertEquals("提交成功！", getTextOfLatestToast());
        assertTrue(fb.isFinishing());
        assertEquals("希望增加夜间模式", ((JSONObject) ((List<?>) store("feedback")).get(0)).optString("content"));
    }

    @Test
    public void feedbackLengthChecks() throws Exception {
        loginAs("13800000191");
        FeedBackActivity fb = open(FeedBackActivity.class, null);
        EditText et = fb.findViewById(R.id.et_text);
        fb.findViewById(R.id.tv_send).performClick();
        assertEquals("亲，你还没有填写意见呢", getTextOfLatestToast());
        // Surrounding spaces do not count, so three letters give the too-short toast.
        et.setText("  abc ");
        idleFor(900);
        fb.findViewById(R.id.tv_send).performClick();
        assertEquals("亲，你提交的意见太少了哟！", getTextOfLatestToast());
        // 250 characters: the field is cut to 200 and a toast says so, without any tap.
        et.setText(new String(new char[250]).replace('\0', '步'));
        assertEquals("输入字数不得多于200字", getTextOfLatestToast());
        assertEquals(200, et.getText().length());
        assertFalse(fb.isFinishing());
    }

    @Test
    public void logoutEndsTheSession() throws Exception {
        JSONObject me = loginAs("13800000201");
        call("fav_team", as(me, "teamid", 2));
        home();
        EventBus.getDefault().post(new UpdateTypeModel(false, UpdateType.USER_LOGIN));
        settle();
        assertTrue(global().hostTeam().choice);
        // The conversation list is non-null before logout and null after it, which shows the IM
        // session ends too.
        assertNotNull(RongIM.getInstance().getRongIMClient().getConversationList());
        SettingActivity s = open(SettingActivity.class, null);
        s.findViewById(R.id.tv_logout).performClick();
        Dialog ask = dialog();
        assertEquals("确认退出微步吗", text(ask.getWindow().getDecorView(), R.id.message));
        ask.findViewById(R.id.tv_confirm).performClick();
        settle();
        Intent next = shadowOf(s).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The login screen starts with CLEAR_TASK, so no earlier screen stays below it.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertFalse(global().isLogin());
        assertNull(RongIM.getInstance().getRongIMClient().getConversationList());
        assertEquals(-2, call("info", as(me)).optInt("status"));
        assertEquals("", global().yunToken());  // the next user starts with no team and IM token of this one
        assertFalse(global().hostTeam().choice);
    }
}
