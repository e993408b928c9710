/*
 * Drives real app screens and dialogs under Robolectric against the local backend, and checks both
 * what they display and what the server records afterwards. Each test logs in or registers its own
 * phone number, so server rows from one test do not appear in another. Most tests follow the same
 * sequence: they set up server state through `call`, load the settings with `loadSettings`, open a
 * screen or dialog, click through it, call `settle()`, and then assert on the views and on server
 * replies. The helpers below read list rows through their adapters, so rows can be checked without
 * laying them out on screen.
 */
package com.rallerel.microstep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.H5AuthActivity;
import com.alipay.sdk.app.p;
import com.rallerel.microstep.dialog.AbuseFirstDialog;
import com.rallerel.microstep.dialog.AbuseFourDialog;
import com.rallerel.microstep.dialog.AbuseSecondDialog;
import com.rallerel.microstep.dialog.AbuseThirdDialog;
import com.rallerel.microstep.dialog.ChallengeDialog;
import com.rallerel.microstep.dialog.DojoRuleDialog;
import com.rallerel.microstep.dialog.ExchangeFirstDialog;
import com.rallerel.microstep.dialog.ExchangeSecondDialog;
import com.rallerel.microstep.dialog.GameDialog;
import com.rallerel.microstep.dialog.ListDialog;
import com.rallerel.microstep.dialog.PKFirstDialog;
import com.rallerel.microstep.dialog.PKInfoDialog;
import com.rallerel.microstep.dialog.PKWaitOrIngDialog;
import com.rallerel.microstep.enums.GenderType;
import com.rallerel.microstep.enums.PhotoType;
import com.rallerel.microstep.enums.UpdateType;
import com.rallerel.microstep.main.home.ChallengeConfirmActivity;
import com.rallerel.microstep.main.home.ChallengeLetterActivity;
import com.rallerel.microstep.main.home.DojoActivity;
import com.rallerel.microstep.main.mine.MyGuessActivity;
import com.rallerel.microstep.main.mine.MyPKActivity;
import com.rallerel.microstep.main.mine.MyStepActivity;
import com.rallerel.microstep.main.mine.MyTradeActivity;
import com.rallerel.microstep.main.mine.model.MyPK;
import com.rallerel.microstep.model.Player;
import com.rallerel.microstep.model.SettingModel;
import com.rallerel.microstep.model.UpdateTypeModel;
import com.rallerel.microstep.thirdparty.pullToRefresh.PullToRefreshListView;
import com.valvirix.weibuyundong.R;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Screens of other versions opened with the intent or dialog call their code expects (jobs 17, 40-44, 49, 68
 * and the old record screens of §H), and the rules they rest on: a timed PK's states and the exchange rate.
 */
public class OldScreensJobsTest extends JobTestBase {

    // ---------------- helpers ----------------

    /** The server's settings kept as MainActivity keeps them after `setting`. */
    private void loadSettings() throws Exception {
        // Parses the `data` object of the `setting` reply into a SettingModel and stores it on the
        // global object. Dialogs that read `settingModel()`, such as the exchange rate, depend on
        // this having run first.
        global().refreshSettingModel(SettingModel.parse(call("setting", Map.of()).getJSONObject("data")));
    }

    private JSONArray rows(String action, JSONObject user) throws Exception {
        // Sends the user's token to `action` and returns the reply's `data` array. The
        // `getchallenge` assertions read challenge status and gold from this array.
        return call(action, Map.of("token", user.optString("token"))).getJSONArray("data");
    }

    private static Activity host() {
        // A bare Activity that has gone through `setup()`, for use as the context of dialogs that
        // do not need a particular screen.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static String text(View parent, int id) {
        // The cast fails with ClassCastException if `id` is not a TextView, and findViewById
        // returns null when the id is absent, which ends in a NullPointerException.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        // Does the same as the View overload, but searches the dialog's own window, so it can read
        // views that no activity contains.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static ListView list(View parent) {
        // The `refresh_list` view is a PullToRefreshListView. The rows and header counts live on
        // the ListView it wraps, not on the wrapper itself.
        return ((PullToRefreshListView) parent.findViewById(R.id.refresh_list)).getRefreshableView();
    }

    /** Row i of the list as its adapter builds it. */
    private static View row(ListView list, int i) {
        // Adapter positions count header views first, so data row i sits at position headers + i.
        // Passing a null convertView makes the adapter build a new row view instead of recycling
        // one.
        return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
    }

    private static int count(ListView list) {
        // Counts only data rows. For example, an adapter count of 2 with one header view and no
        // footer gives 1 row, and an empty list gives 0.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Like until, but the main looper's clock moves by the real time that passed (timers keep real pace). */
    private static void untilReal(BooleanSupplier done) throws InterruptedException {
        // `last` marks how far the looper clock has been advanced so far. `end` caps the wait at
        // 30 seconds of wall-clock time.
        long last = System.currentTimeMillis(), end = last + 30000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", last < end);
            // The sleep lets real time pass, and lets work on other threads run, before the looper
            // clock is moved.
            Thread.sleep(20);
            long now = System.currentTimeMillis();
            // Advances the paused main looper by exactly the wall time that passed since the last
            // step, for example 20 ms after one sleep. Countdown timers posted to it then fire at
            // their real pace.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
        }
    }

    private static MotionEvent touch(int action, float x, float y) {
        // The down time and event time are both the current uptime, and the meta state is 0. The
        // same helper builds every event of a gesture.
        long t = SystemClock.uptimeMillis();
        return MotionEvent.obtain(t, t, action, x, y, 0);
    }

    // ---------------- job 17: dojo and challenge letters ----------------

    @Test
    public void dojoTabOpensChallengeLetterThatStakesTheAnsweredCell() throws Exception {
        // Gold assertions in this test are absolute, so they rely on the balance a freshly
        // logged-in user starts with.
        JSONObject me = loginAs("13800000081");
        loadSettings();
        DojoActivity dojo = Robolectric.buildActivity(DojoActivity.class).setup().get();
        settle();
        dojo.findViewById(R.id.iv_right).performClick();
        // The right-hand icon of the dojo screen opens the rule dialog. The dialog is dismissed
        // before the test carries on, so that later `dialog()` calls see the next dialog instead.
        assertTrue(dialog() instanceof DojoRuleDialog && dialog().isShowing());
        dialog().dismiss();

        dojo.findViewById(R.id.tv_tomorrow).performClick();
        settle();
        View page = null;   // tomorrow's page: the latest date argument
        String latestDate = "";
        // Picks the fragment whose `date` argument sorts last. This relies on the date strings
        // sorting in time order. Each fragment also needs a `date` argument, because a null string
        // would throw in compareTo.
        for (android.support.v4.app.Fragment f : dojo.getSupportFragmentManager().getFragments()) {
            if (f.getArguments().getString("date").compareTo(latestDate) > 0) {
                latestDate = f.getArguments().getString("date");
                page = f.getView();
            }
        }
        // Row 0 of tomorrow's list is the match between the two named teams. Its
        // `tv_send_challenge` button starts the challenge letter screen.
        View match = row(list(page), 0);
        assertEquals("北京雄鹰", text(match, R.id.tv_team1_name));
        assertEquals("广州红狮", text(match, R.id.tv_team2_name));
        match.findViewById(R.id.tv_send_challenge).performClick();
        Activity letter = startNext(dojo);
        assertEquals(ChallengeLetterActivity.class, letter.getClass());
        LinearLayout questions = letter.findViewById(R.id.linear_layout);
        // The letter screen lists seven questions as children of `linear_layout`. Child 3 is
        // therefore the fourth question.
        assertEquals(7, questions.getChildCount());

        // Question 4, "第一个球来自于？", cell 客队.
        ViewGroup cells = questions.getChildAt(3).findViewById(R.id.view_content);
        // Cell index 1 in the question's `view_content` is the away side, and the recorded
        // `result` of 1 confirms it.
        View away = cells.getChildAt(1);
        away.performClick();
        dialog().findViewById(R.id.tv_confirm).performClick();
        settle();
        assertEquals("您已成功下", toast());
        // Once staked, the cell hides its coin count and no longer shows the `gold_tag` drawable.
        // The assertions read these changes from the same view objects, so the screen must update
        // its cells in place.
        assertEquals(View.GONE, away.findViewById(R.id.tv_coin_count).getVisibility());
        assertNotEquals(R.drawable.gold_tag,
                shadowOf(((ImageView) away.findViewById(R.id.iv_icon)).getDrawable()).getCreatedFromResId());
        // The newest `myarena` record is the stake that was just made: question type 4 with result
        // 1. After the stake the gold balance is 90.
        JSONObject record = call("myarena", Map.of("token", me.optString("token")))
                .getJSONObject("data").getJSONArray("data").getJSONObject(0);
        assertEquals(4, record.getInt("type"));
        assertEquals(1, record.getInt("result"));   // the away side (ResultType 1)
        assertEquals(90, call("info", Map.of("token", me.optString("token"))).getJSONObject("data").getInt("gold"));

        // Opened with an intent that carries no extras, the confirm screen still does not finish
        // during setup.
        assertFalse(Robolectric.buildActivity(ChallengeConfirmActivity.class).setup().get().isFinishing());
    }

    // ---------------- jobs 40, 41 and the old record screens ----------------

    @Test
    public void oldRecordScreensListTheirLogs() throws Exception {
        JSONObject me = loginAs("13800000082");
        String token = me.optString("token");
        // Each of the three record screens gets one log: a guess on match 10, a paid order created
        // for product id 1, and a step upload of 4321.
        call("guess", Map.of("token", token, "matchid", 10, "result", 2));
        // The order only counts as a trade once the backend marks its order id as paid. Without
        // that, the trade list would be expected to stay empty.
        BackendServer.markPaid(call("createorder", Map.of("token", token, "id", 1)).getJSONObject("data")
                .getString("orderid"));
        call("position_update", Map.of("token", token, "count", 4321));

        Activity guesses = Robolectric.buildActivity(MyGuessActivity.class).setup().get();
        settle();
        ListView list = list(guesses.getWindow().getDecorView());
        assertEquals(1, count(list));
        assertEquals("北京雄鹰 VS 广州红狮", text(row(list, 0), R.id.tv_title));

        Activity trades = Robolectric.buildActivity(MyTradeActivity.class).setup().get();
        settle();
        list = list(trades.getWindow().getDecorView());
        assertEquals(1, count(list));
        // The trade row's info text contains 60. The test checks only that the number appears, not
        // the exact wording.
        assertTrue(text(row(list, 0), R.id.tv_trade_info).contains("60"));

        Activity steps = Robolectric.buildActivity(MyStepActivity.class).setup().get();
        settle();
        list = list(steps.getWindow().getDecorView());
        // The step screen always shows seven days. Exactly which row is today is not fixed, so the
        // test looks for 4321 in any of the seven rows.
        assertEquals(7, count(list));
        boolean today = false;
        for (int i = 0; i < 7; i++) {
            today |= text(row(list, i), R.id.tv_step_count).equals("4321");
        }
        assertTrue(today);
    }

    // ---------------- job 42: the PK list from the notification ----------------

    @Test
    public void pkNotificationOpensListWhoseRowsAnswerAndDelete() throws Exception {
        JSONObject me = loginAs("13800000083");
        JSONObject rival = registerUser("13800000084", "secret1");
        // The rival challenges this user, so this user's list holds one incoming challenge before
        // the screen opens.
        call("challenge", Map.of("token", rival.optString("token"), "targetid", me.optString("uid")));
        loadSettings();

        Application app = RuntimeEnvironment.getApplication();
        // The broadcast is sent with an explicit package so that the app's own receiver gets it.
        // After 100 ms of idling, the activity that receiver started is expected to be
        // MyPKActivity.
        app.sendBroadcast(new Intent("com.rallerel.microstep.util.ACTION_CLICK_NOTIFICATION_PK")
                .setPackage(app.getPackageName()));
        idleFor(100);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MyPKActivity.class.getName(), next.getComponent().getClassName());
        // The screen is built from the same intent the receiver produced, so whatever the intent
        // carries reaches the screen.
        ActivityController<MyPKActivity> first = Robolectric.buildActivity(MyPKActivity.class, next).setup();
        settle();
        ListView list = list(first.get().getWindow().getDecorView());
        View row = row(list, 0);
        assertEquals("用户0084向您发起挑战", text(row, R.id.tv_player_name));
        // The red dot marks a challenge newer than the newest id the screen has already seen.
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_red_dot).getVisibility());

        row.findViewById(R.id.view_content).performClick();
        settle();
        assertTrue(dialog() instanceof PKInfoDialog && dialog().isShowing());
        dialog().findViewById(R.id.tv_accept_challenge).performClick();
        settle();
        // Accepting moves the challenge to status 5 on the rival's side. After that, tapping the
        // same row opens the wait dialog instead of the info dialog, because the PK has not
        // started yet.
        assertEquals(5, rows("getchallenge", rival).getJSONObject(0).getInt("status"));
        row(list, 0).findViewById(R.id.view_content).performClick();
        settle();
        assertTrue(dialog() instanceof PKWaitOrIngDialog && dialog().isShowing());
        assertEquals("距离开始时间还有", text(dialog(), R.id.tv_description));
        dialog().dismiss();

        // Leaving the screen keeps the newest id seen: the row is no longer new.
        first.pause().stop().destroy();
        MyPKActivity second = Robolectric.buildActivity(MyPKActivity.class, next).setup().get();
        settle();
        list = list(second.getWindow().getDecorView());
        // getChildAt takes an on-screen child index, not an adapter position. Data row 0 is at
        // adapter position headers, so the child index is headers − firstVisible; with one header
        // and nothing scrolled, that is child 1.
        ViewGroup shown = (ViewGroup) list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition());
        assertEquals(View.INVISIBLE, shown.findViewById(R.id.tv_red_dot).getVisibility());

        // Swipe the row open, then tap its delete button through the layer.
        View swipe = shown.findViewById(R.id.swipe_layout);
        // The swipe goes down 10 px inside the right edge, moves 50 px left to pass the drag
        // threshold, moves on to x = 0, and then lifts. The 500 ms idle that follows lets the open
        // animation finish.
        swipe.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, swipe.getWidth() - 10, 20));
        swipe.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, swipe.getWidth() - 60, 20));
        swipe.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, 20));
        swipe.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 0, 20));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        View layer = second.findViewById(R.id.tv_layer);
        // An open row shows the `tv_layer` overlay, which takes touches for the whole screen.
        assertEquals(View.VISIBLE, layer.getVisibility());
        View delete = shown.findViewById(R.id.tv_delete);
        int[] at = new int[2];
        delete.getLocationOnScreen(at);
        // The down event is placed at the delete button's screen center. The layer's click is then
        // expected to reach the button under that point, not to close the row.
        layer.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, at[0] + delete.getWidth() / 2f, at[1] + delete.getHeight() / 2f));
        layer.performClick();
        settle();
        // Deleting clears the row from this user's list and from this user's `getchallenge` rows,
        // but the rival still has one row. The delete therefore removes only this user's side.
        assertEquals(0, count(list));
        assertEquals(0, rows("getchallenge", me).length());
        assertEquals(1, rows("getchallenge", rival).length());
    }

    // ---------------- job 43: sending a timed PK ----------------

    @Test
    public void challengeDialogSendsPendingChallenge() throws Exception {
        loginAs("13800000085");
        JSONObject rival = registerUser("13800000086", "secret1");
        loadSettings();
        ChallengeDialog dialog = new ChallengeDialog(host());
        // The player is built from the rival's uid with an empty icon and zeros in the last two
        // arguments. Only the uid has to match, because that is what the challenge is sent to.
        dialog.showDialog(new Player(rival.getInt("uid"), "用户0086", "", 0, 0));
        dialog.findViewById(R.id.tv_challenge).performClick();
        settle();
        assertEquals("已向对方发起挑战请求，请耐心等对方回应", toast());
        // A challenge sent from the dialog waits as status 4 until the target answers.
        assertEquals(4, rows("getchallenge", rival).getJSONObject(0).getInt("status"));
    }

    // ---------------- rule: a timed PK's states ----------------

    @Test
    public void pkGoesFromPendingToRunningToWonByStepsUploadedInItsWindow() throws Exception {
        // A prepare time of 0 makes the PK start as soon as it is accepted.
        // `challenge_during_time` sets its length to 8, so the whole window passes within a few
        // real seconds through `untilReal`.
        serverWithSettings("challenge_prepare_time", 0, "challenge_during_time", 8);
        JSONObject me = loginAs("13800000087");
        JSONObject rival = registerUser("13800000088", "secret1");
        String mine = me.optString("token"), theirs = rival.optString("token");
        loadSettings();
        // The rival's 300 steps are uploaded before the challenge exists. Only the 100 added
        // inside the window should count.
        call("position_update", Map.of("token", theirs, "count", 300));

        call("challenge", Map.of("token", mine, "targetid", rival.optString("uid")));
        assertEquals(4, rows("getchallenge", rival).getJSONObject(0).getInt("status"));
        PKWaitOrIngDialog dialog = new PKWaitOrIngDialog(host());
        // `status` 2 in `accept` is the answer that starts the PK. Afterwards this user's row
        // reads as running, which is status 5.
        call("accept", Map.of("token", theirs, "cid", rows("getchallenge", rival).getJSONObject(0).getInt("cid"), "status", 2));
        MyPK running = MyPK.parse(rows("getchallenge", me).getJSONObject(0));
        assertEquals(5, running.pkStatus.getValue());

        // Inside the window: the rival walks 100 steps, the app uploads 800 in the dialog's last seconds.
        global().setTodayStepCount(800);
        Player player = new Player(running.targetId, running.player_name, running.icon_url, 0, running.pk_end_time);
        dialog.showDialog(player, true);
        // showDialog leaves the player's end time as it was. That is why a second showing counts
        // down to the same end.
        assertEquals(running.pk_end_time, player.endTime);  // a second showing of it starts from the same end
        // The description switches from the time until start to the time until end once the start
        // has passed. The rival's second upload (300 → 400) has to land after that point to fall
        // inside the window.
        untilReal(() -> "距离结束时间还有".equals(text(dialog, R.id.tv_description)));  // after the start's last second
        call("position_update", Map.of("token", theirs, "count", 400));
        // The dialog closes itself when the end countdown runs out, and then uploads the steps.
        // The toast confirms that upload.
        untilReal(() -> !dialog.isShowing());
        settle();
        assertEquals("提交步数成功", toast());

        JSONObject won = rows("getchallenge", me).getJSONObject(0);
        // Winning gives this user status 6 and 20 gold, and the rival status 7. The balance
        // therefore goes from 100 to 120.
        assertEquals(6, won.getInt("status"));
        assertEquals(20, won.getInt("gold"));
        assertEquals(7, rows("getchallenge", rival).getJSONObject(0).getInt("status"));
        assertEquals(120, call("info", Map.of("token", mine)).getJSONObject("data").getInt("gold"));
    }

    // ---------------- job 44: steps to coins ----------------

    @Test
    public void exchangeDialogCountsStepsIntoCoins() throws Exception {
        JSONObject me = loginAs("13800000089");
        loadSettings();
        call("position_update", Map.of("token", me.optString("token"), "count", 2500));
        boolean[] told = {false};
        // The callback gets the exchange's boolean result. `told` is an array so that the lambda
        // can write to it.
        ExchangeFirstDialog dialog = new ExchangeFirstDialog(host(), result -> told[0] = result);
        // Shows nothing exchanged yet (0 steps, 0 coins) and 2500 available, at the server's gain
        // rate. The rate text later reads 1000 steps per coin.
        dialog.showDialog(0, 0, 2500, global().settingModel().gainRate);
        List<String> shown = new ArrayList<>();
        ((TextView) dialog.findViewById(R.id.tv_step_count_view)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence t, int a, int b, int c) { }
            public void onTextChanged(CharSequence t, int a, int b, int c) { }
            public void afterTextChanged(Editable t) {
                shown.add(t.toString());
            }
        });
        dialog.findViewById(R.id.tv_exchange).performClick();
        until(() -> dialog() instanceof ExchangeSecondDialog);
        settle();
        // A run of more than five updates that includes 2388 shows the count stepping down
        // gradually instead of jumping straight to the final value.
        assertTrue(shown.toString(), shown.size() > 5 && shown.contains("可兑换步数：2388"));
        // At 1000 steps per coin, 2500 steps gives 2 coins for 2000 steps and leaves 500. The
        // balance goes from 100 to 102.
        assertEquals("可兑换步数：500", text(dialog, R.id.tv_step_count_view));
        assertEquals("2", text(dialog, R.id.tv_coin_changed_count_view));
        assertTrue(told[0]);
        Dialog result = dialog();
        assertTrue(result instanceof ExchangeSecondDialog && result.isShowing());
        assertEquals("2", text(result, R.id.tv_coin_count));
        assertEquals("2000", text(result, R.id.tv_step_count));
        assertEquals("每1000步可兑换1金币", text(result, R.id.tv_tip));
        assertEquals(102, call("info", Map.of("token", me.optString("token"))).getJSONObject("data").getInt("gold"));
    }

    // ---------------- rule: the exchange rate ----------------

    @Test
    public void stepsShortOfTheRateStayUnexchanged() throws Exception {
        JSONObject me = loginAs("13800000090");
        loadSettings();
        call("position_update", Map.of("token", me.optString("token"), "count", 2500));
        ExchangeFirstDialog dialog = new ExchangeFirstDialog(host(), result -> { });
        // With 2000 of the 2500 steps already exchanged for 2 coins, 500 remain, which is below
        // the 1000 a coin costs. The dialog shows a toast and sends no exchange, so gold stays at
        // 100.
        dialog.showDialog(2000, 2, 500, global().settingModel().gainRate);  // 2000 of 2500 exchanged already
        dialog.findViewById(R.id.tv_exchange).performClick();
        settle();
        assertEquals("剩余步数不够对换金币", toast());
        assertEquals(100, call("info", Map.of("token", me.optString("token"))).getJSONObject("data").getInt("gold"));
    }

    // ---------------- a list dialog's target ----------------

    /** A pick from a list shown with a listener reaches no field that an earlier list filled. */
    @Test
    public void listPickGoesOnlyWhereItsShowingSaid() {
        Activity host = host();
        TextView field = new TextView(host);
        ListDialog dialog = new ListDialog(host);
        // The first showing writes the pick straight into `field`. Item 1 of the gender list is 女.
        dialog.showDialog(host, GenderType.getList(), field);
        ((ListView) dialog.findViewById(R.id.lv_listview)).performItemClick(null, 1, 0);
        assertEquals("女", field.getText().toString());
        String[] picked = {null};
        // The second showing on the same dialog passes a listener instead of a field. Its pick,
        // item 1 of the photo list, must go only to the listener and leave 女 in `field`.
        dialog.showDialog(host, PhotoType.getList(), 0, (index, text) -> picked[0] = text);
        ((ListView) dialog.findViewById(R.id.lv_listview)).performItemClick(null, 1, 0);
        assertEquals("相册", picked[0]);
        assertEquals("女", field.getText().toString());
    }

    // ---------------- job 49: the game menu ----------------

    @Test
    public void gameMenuOpensPkAndAbuseFlows() throws Exception {
        // A `compare_starttime` of 0 keeps the PK entry open whatever the time of day.
        serverWithSettings("compare_starttime", 0);
        JSONObject me = loginAs("13800000091");
        JSONObject rival = registerUser("13800000092", "secret1");
        call("position_update", Map.of("token", rival.optString("token"), "count", 100));
        call("position_update", Map.of("token", me.optString("token"), "count", 900));
        loadSettings();
        global().setTodayStepCount(900);
        global().setRemainCoinCount(100);
        // The posted event makes the app query the user info again, which brings the server's
        // compare count into the global state that the PK and abuse dialogs read.
        EventBus.getDefault().post(new UpdateTypeModel(false, UpdateType.REQUEST_RE_QUERY_USER_INFO));  // compare_count
        settle();
        Activity host = host();

        GameDialog game = new GameDialog(host);
        game.showDialog();
        assertEquals("金币：100", text(game, R.id.tv_coin_count));
        game.findViewById(R.id.tv_pk).performClick();
        // The PK dialog opens on top of the game menu. Closing it leaves the menu showing, while
        // opening the abuse flow dismisses the menu.
        assertTrue(dialog() instanceof PKFirstDialog && dialog().isShowing());
        assertEquals("成功：+20", text(dialog(), R.id.tv_pk_success));
        dialog().findViewById(R.id.tv_close).performClick();
        assertTrue(game.isShowing());

        game.findViewById(R.id.tv_absuse).performClick();
        assertTrue(dialog() instanceof AbuseFirstDialog && dialog().isShowing());
        assertEquals("剩余次数：5次", text(dialog(), R.id.tv_remain_count));
        assertFalse(game.isShowing());

        // AbuseFirstDialog hands the freshuser list (from 06:00) to the card step.
        List<Player> players = new ArrayList<>();
        // The first `freshuser` entry is built into a Player by hand and handed to the card step,
        // standing in for the list the first dialog would pass on.
        players.add(Player.parse(call("freshuser", Map.of("token", me.optString("token"))).getJSONArray("data").getJSONObject(0)));
        AbuseSecondDialog cards = new AbuseSecondDialog(host);
        cards.showDialog(players);
        ((ViewGroup) ((ViewGroup) cards.findViewById(R.id.view_cards)).getChildAt(0)).getChildAt(0).performClick();
        settle();
        assertTrue(dialog() instanceof AbuseThirdDialog && dialog().isShowing());
        assertEquals("用户0092", text(dialog(), R.id.tv_name));
        dialog().findViewById(R.id.view_dlg_bg).performClick();
        assertTrue(dialog() instanceof AbuseFourDialog && dialog().isShowing());
        // Tapping the third dialog's background moves on to the gain dialog. 10 coins are added
        // (100 → 110) and one use is spent (5 → 4).
        assertEquals("+10", text(dialog(), R.id.tv_gain_coins));
        assertEquals(110, global().getRemainCoinCount());
        assertEquals(4, global().getRemainAbuseCount());
    }

    // ---------------- job 68: Alipay web auth ----------------

    @Test
    public void alipayAuthPageLoadsUrlAndQuitsWithItsResult() throws Exception {
        // The page loads a URL from the local backend on PORT, and the shadow WebView records the
        // last URL it loaded.
        String url = "http://127.0.0.1:" + PORT + "/web/auth";
        H5AuthActivity page = Robolectric.buildActivity(H5AuthActivity.class, new Intent().putExtra("url", url)).setup().get();
        WebView web = webOf(page);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        String result = "success=\"true\"&auth_code=A1";
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "sdklite://h5quit?result=" + URLEncoder.encode(result, "UTF-8") + "&end_code=9000");
        idleFor(100);
        assertTrue(page.isFinishing());
        assertEquals("resultStatus={9000};memo={处理成功};result={" + result + "}", p.a);

        H5AuthActivity quit = Robolectric.buildActivity(H5AuthActivity.class, new Intent().putExtra("url", url)).setup().get();
        // A quit URL without parameters finishes the page with status 6001 and an empty result.
        shadowOf(webOf(quit)).getWebViewClient().shouldOverrideUrlLoading(webOf(quit), "sdklite://h5quit");
        assertTrue(quit.isFinishing());
        assertEquals("resultStatus={6001};memo={用户取消};result={}", p.a);

        // Back after a link goes back a page.
        H5AuthActivity back = Robolectric.buildActivity(H5AuthActivity.class, new Intent().putExtra("url", url)).setup().get();
        // With back history present, onBackPressed calls goBack once and keeps the page open.
        shadowOf(webOf(back)).setCanGoBack(true);
        back.onBackPressed();
        assertEquals(1, shadowOf(webOf(back)).getGoBackInvocations());
        assertFalse(back.isFinishing());

        // A start with no `url` extra, or with the URL `alipay`, finishes during setup.
        assertTrue(Robolectric.buildActivity(H5AuthActivity.class).setup().get().isFinishing());
        assertTrue(Robolectric.buildActivity(H5AuthActivity.class, new Intent().putExtra("url", "alipay"))
                .setup().get().isFinishing());
    }

    private static WebView webOf(Activity page) {
        // Finds the WebView as the first child of the first child of the content view. This
        // depends on the page's layout nesting; with any other layout the cast or the index lookup
        // fails.
        return (WebView) ((ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
    }
}
