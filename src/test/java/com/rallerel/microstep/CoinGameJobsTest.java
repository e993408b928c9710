/*
 * Drives the coin and game flows through the home screen's buttons and checks their effects on
 * screen and through backend calls such as info. Each test first builds a logged-in user with
 * home, which also stores the token that mine and info send. guessScreen, compare, storeFromMine
 * and buy then walk the dialogs in order, each asserting the dialog it lands on. atHour picks a
 * time zone so the device and the server agree on an hour, and restoreZone puts the default zone
 * back after every test.
 */
package com.rallerel.microstep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.rallerel.microstep.dialog.CustomDialog;
import com.rallerel.microstep.dialog.ForceClosedDialog;
import com.rallerel.microstep.dialog.ForceFirstDialog;
import com.rallerel.microstep.dialog.ForceFourDialog;
import com.rallerel.microstep.dialog.ForceSecondDialog;
import com.rallerel.microstep.dialog.ForceThirdDialog;
import com.rallerel.microstep.dialog.GuessFirstDialog;
import com.rallerel.microstep.dialog.GuessResultDialog;
import com.rallerel.microstep.dialog.GuessSecondDialog;
import com.rallerel.microstep.dialog.StoreDialog;
import com.rallerel.microstep.main.home.GuessActivity;
import com.rallerel.microstep.main.home.HtmlNormalActivity;
import com.rallerel.microstep.main.home.MainActivity;
import com.rallerel.microstep.main.mine.TaskActivity;
import com.rallerel.microstep.model.Guess;
import com.rallerel.microstep.thirdparty.pullToRefresh.PullToRefreshListView;
import com.tencent.mm.sdk.openapi.WXApiImpl;
import com.valvirix.weibuyundong.R;
import com.valvirix.weibuyundong.wxapi.WXPayEntryActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import backend.BackendServer;
import wxpay.UnifiedOrderService;

/**
 * Coin and game jobs (16 match guessing, 18 the 武馆 compare, 19 the credit mall, 21 the coin shop, 26 tasks,
 * 66 the WeChat Pay result) from the home screen's menus, and the checks they rest on. The hour rules are
 * driven through the time zone, which the app's Calendar and the backend stand-in's clock both read.
 */
public class CoinGameJobsTest extends JobTestBase {

    /**
     * Captured when JUnit creates this instance for a test, before any atHour call, so restoreZone
     * can undo that test's change for the rest of the process.
     */
    private final TimeZone zone = TimeZone.getDefault();
    /**
     * Set by home and read by mine; tests that skip home never fill it.
     */
    private String token;

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    // ---------------- helpers ----------------

    private static String text(Object root, int id) {
        // The root may be an Activity, a Dialog or otherwise a View. A view at id that is not a
        // TextView fails with ClassCastException.
        View v = root instanceof Activity ? ((Activity) root).findViewById(id)
                : root instanceof Dialog ? ((Dialog) root).findViewById(id) : ((View) root).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    /**
     * Unlike text, this accepts only an Activity or a Dialog; a View root throws
     * ClassCastException.
     */
    private static void click(Object root, int id) {
        (root instanceof Activity ? ((Activity) root).findViewById(id) : ((Dialog) root).findViewById(id)).performClick();
    }

    private Map<String, Object> mine(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        // The token goes in first, so a pair named token replaces it. kv alternates names and
        // values, and an odd count throws ArrayIndexOutOfBoundsException.
        m.put("token", token);
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private JSONObject info() throws Exception {
        return call("info", mine()).getJSONObject("data");
    }

    /**
     * Sets the local time (device and stand-in) to half past hour by choosing the time zone, so the hour holds
     * for 30 minutes. The backend's matches are dated when it starts, so tests that use them set the hour first.
     */
    private static void atHour(int hour) {
        // Minutes since midnight UTC with the seconds dropped, so the chosen zone puts local time
        // between hh:30:00 and hh:30:59.
        int now = LocalTime.now(ZoneOffset.UTC).toSecondOfDay() / 60;
        // This is the offset from UTC, in minutes, that reaches hh:30, wrapped into 0..1439.
        // Example: UTC 10:00 is 600, and hour 12 gives 750 - 600 = 150, so zone +02:30 and local
        // 12:30. UTC 23:00 is 1380, and hour 3 gives floorMod(-1170, 1440) = 270, so zone +04:30.
        int offset = Math.floorMod(hour * 60 + 30 - now, 24 * 60);
        // Offsets above 720 are taken the other way round, keeping the zone within -11:59..+12:00.
        // Example: UTC 00:00 with hour 12 gives 750, which is used as -690; zone -11:30 gives
        // local 12:30 of the previous day.
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofTotalSeconds(60 * (offset > 720 ? offset - 1440 : offset))));
    }

    /** A new user, logged in with today's steps uploaded, on the home screen once settings, goods and info are in. */
    private MainActivity home(String mobile, int steps) throws Exception {
        // The steps are uploaded before the home screen is built, so its first load already
        // includes them.
        token = loginAs(mobile).optString("token");
        call("position_update", mine("count", steps));
        // The gold count is read from the backend first. The wait below ends only when the app
        // shows the same count, three goods and a positive guess stake, so a test starting from
        // here sees loaded data.
        int gold = info().optInt("gold");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        until(() -> global().getGoodList().size() == 3 && global().settingModel().guessGold > 0
                && global().getRemainCoinCount() == gold);
        return home;
    }

    /** Opens GuessActivity from the personal menu's 道馆 and waits for its three tabs. */
    private GuessActivity guessScreen(MainActivity home) {
        // The wait needs the yesterday, today and tomorrow lists all non-empty.
        click(home, R.id.tv_dojo);
        GuessActivity guess = (GuessActivity) startNext(home);
        until(() -> guessList(guess, -1).getAdapter().getCount() > 0 && guessList(guess, 0).getAdapter().getCount() > 0
                && guessList(guess, 1).getAdapter().getCount() > 0);
        return guess;
    }

    /** The list of the pager tab whose fragment has this argument (GuessFrag's date, TaskFrag's type). */
    private static ListView tab(FragmentActivity a, String key, Object value) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            // Both sides are compared as strings, so a LocalDate matches its ISO text and the int
            // type 0 matches "0". The first fragment with an equal argument wins, and no match
            // fails the test.
            if (f.getArguments() != null && String.valueOf(value).equals(String.valueOf(f.getArguments().get(key)))) {
                return ((PullToRefreshListView) f.getView().findViewById(R.id.refresh_list)).getRefreshableView();
            }
        }
        throw new AssertionError("no tab " + value);
    }

    private static ListView guessList(FragmentActivity a, int dayOffset) {
        // LocalDate.now reads the default zone, so after atHour the offsets -1, 0 and 1 count from
        // the local date in that zone.
        return tab(a, "date", LocalDate.now().plusDays(dayOffset));
    }

    private static View row(ListView list, int position) {
        // A fresh view on every call, with no convertView, so a row read after a change reflects
        // the adapter's current data.
        return list.getAdapter().getView(position, null, list);
    }

    /** From the personal menu's 武馆 to ForceFourDialog: cards from freshuser, the first card compared. */
    private Dialog compare(MainActivity home) {
        click(home, R.id.tv_force_match);
        Dialog first = dialog();
        assertTrue(first instanceof ForceFirstDialog);
        click(first, R.id.view_description);
        until(() -> dialog() instanceof ForceSecondDialog);
        ViewGroup cards = dialog().findViewById(R.id.view_cards);
        // The two child rows of view_cards must hold six cards between them; the first card of the
        // first row is the one compared.
        assertEquals(6, ((ViewGroup) cards.getChildAt(0)).getChildCount() + ((ViewGroup) cards.getChildAt(1)).getChildCount());
        ((ViewGroup) cards.getChildAt(0)).getChildAt(0).performClick();
        until(() -> dialog() instanceof ForceThirdDialog);
        Dialog third = dialog();
        // Both callers upload 500 steps for the other user before calling this.
        assertEquals("500", text(third, R.id.tv_step_count));
        click(third, R.id.view_dlg_bg);
        assertTrue(dialog() instanceof ForceFourDialog);
        return dialog();
    }

    /** Mine → 充值: StoreDialog with the three goods of shop. */
    private Dialog storeFromMine(MainActivity home) {
        click(home, R.id.tv_mine);
        Activity mine = startNext(home);
        // The goods must be loaded before 充值 is tapped, since the store dialog lists them.
        until(() -> global().getGoodList().size() == 3);
        click(mine, R.id.tv_recharge);
        Dialog store = dialog();
        assertTrue(store instanceof StoreDialog);
        assertEquals("60金币", text(store, R.id.tv_coin_one));
        assertEquals("￥6", text(store, R.id.tv_price_one));
        return store;
    }

    /** Picks the first goods (60 coins for 6 yuan) and confirms. */
    private void buy(Dialog store) {
        click(store, R.id.view_200_coins);
        assertTrue(dialog() instanceof CustomDialog);
        assertEquals("确定花费6.0元购买60金币吗？", text(dialog(), R.id.message));
        click(dialog(), R.id.tv_confirm);
    }

    /** The screen the app opened last, once it has opened one (the location permission request is none). */
    private Intent started() {
        // The wait ends once the queue's head intent names a component; getNextStartedActivity
        // then removes and returns it.
        until(() -> {
            Intent last = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return last != null && last.getComponent() != null;
        });
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The result WeChat hands back to WXPayEntryActivity for the payment the app asked for. */
    private Intent payResult() {
        Intent result = started();
        assertEquals(WXPayEntryActivity.class.getName(), result.getComponent().getClassName());
        return result;
    }

    // ---------------- 16 match guessing ----------------

    @Test
    public void job16_guessOnTomorrowsMatch() throws Exception {
        // A user with 0 steps, whose yesterday and tomorrow lists each hold two matches.
        GuessActivity guess = guessScreen(home("13800000701", 0));
        assertEquals(2, guessList(guess, -1).getAdapter().getCount());
        ListView tomorrow = guessList(guess, 1);
        assertEquals(2, tomorrow.getAdapter().getCount());
        // a later pull-down asks for the page before the first (matchlist pages both ways): there is none
        ((PullToRefreshListView) tomorrow.getParent().getParent()).setRefreshing();
        until(() -> "没有更多数据了".equals(toast()));
        assertEquals(2, tomorrow.getAdapter().getCount());

        row(tomorrow, 0).performClick();
        Dialog first = dialog();
        assertTrue(first instanceof GuessFirstDialog);
        // The rates arrive after the dialog opens, so the wait is on the host rate; the draw rate
        // is in by then.
        until(() -> "40%".equals(text(first, R.id.tv_host_team_rate)));
        assertEquals("25%", text(first, R.id.tv_draw_rate));
        click(first, R.id.tv_host_team);
        Dialog second = dialog();
        assertTrue(second instanceof GuessSecondDialog);
        click(second, R.id.tv_buy_confirm);
        until(() -> !second.isShowing());
        // A new user starts at 100 coins, so the stake of 10 leaves 90. The guess used one of the
        // day's tries, the same count compares use, leaving 4.
        assertEquals(90, info().optInt("gold"));
        assertEquals(4, info().optInt("compare_count"));

        // A second tap on the same match now shows the result of the guess just placed.
        row(tomorrow, 0).performClick();
        assertTrue(dialog() instanceof GuessResultDialog);
        assertEquals("我猜：主队胜", text(dialog(), R.id.tv_my_guess_team));
        assertEquals("未开奖", text(dialog(), R.id.tv_lottery_status));
        assertEquals("投注：10", text(dialog(), R.id.tv_invest_coins));
    }

    /** Guessing closes guess_limittime before kickoff: in the list, and in GuessFirstDialog kept open past it. */
    @Test
    public void guessDeadline() throws Exception {
        MainActivity home = home("13800000702", 0);
        // Times how long the first guess screen takes to load; the margin below is sized from it.
        long opened = System.currentTimeMillis();
        GuessActivity guess = guessScreen(home);
        // Yesterday's first match is past its deadline, so the tap gives a notice and no dialog.
        row(guessList(guess, -1), 0).performClick();
        assertEquals("竞猜时间已过", toast());
        assertFalse(dialog() instanceof GuessFirstDialog);

        // a match whose deadline (kickoff - 30 min) comes after the next list has loaded
        long margin = 3 * (System.currentTimeMillis() - opened) + 5000;
        // If the first load took 2000 ms, margin is 11000 ms: kickoff is 30 min 11 s away and the
        // deadline about 11 s away. Nanos are dropped because the time goes to the server as text,
        // and day is 1 when kickoff passes midnight.
        LocalDateTime kickoff = LocalDateTime.now().plusMinutes(30).plusNanos(margin * 1000000).withNano(0);
        int day = (int) ChronoUnit.DAYS.between(LocalDate.now(), kickoff.toLocalDate());
        serverWith(data -> data.getJSONArray("matches").put(new JSONObject("{\"id\":16,\"league\":\"超级联赛\",\"round\":8,"
                + "\"day\":" + day + ",\"time\":\"" + kickoff.toLocalTime() + "\",\"m\":1,\"s\":4}")));
        // Opened again so the list includes match 16, which serverWith added to the backend's
        // data.
        guess = guessScreen(home);
        ListView list = guessList(guess, day);
        int pos = 0;
        // If match 16 is absent, the loop runs past the end and getItem throws.
        while (((Guess) list.getAdapter().getItem(pos)).id != 16) {
            pos++;
        }
        Guess match = (Guess) list.getAdapter().getItem(pos);
        row(list, pos).performClick();
        Dialog first = dialog();
        assertTrue(first instanceof GuessFirstDialog);
        // The dialog is kept open until the deadline the app holds for the match has passed.
        // Picking a side then gives the refusal, and a fresh tap on the row refuses as for
        // yesterday's match.
        until(() -> System.currentTimeMillis() > match.end_time);
        click(first, R.id.tv_host_team);
        assertEquals("已经过了竞猜截止时间，不能参加竞猜", toast());
        assertFalse(dialog() instanceof GuessSecondDialog);
        row(list, pos).performClick();
        assertEquals("竞猜时间已过", toast());
    }

    // ---------------- 18 the 武馆 compare ----------------

    @Test
    public void job18_compareWithStranger() throws Exception {
        // 12:30 is inside the opening hours. The stranger has 500 steps against the user's 3000.
        atHour(12);
        JSONObject other = registerUser("13800000712", "secret1");
        call("position_update", Map.of("token", other.optString("token"), "count", 500));
        MainActivity home = home("13800000711", 3000);
        Dialog four = compare(home);
        // The win adds 10 to the new user's 100, giving 110, and uses one try, leaving 4.
        assertEquals("+10", text(four, R.id.tv_gain_coins));
        assertEquals("剩余次数：4", text(four, R.id.tv_remain_count));
        assertEquals(110, info().optInt("gold"));
        assertEquals(4, info().optInt("compare_count"));
        click(four, R.id.tv_try_again);
        assertTrue(dialog() instanceof ForceFirstDialog);
        assertTrue(dialog().isShowing());
    }

    /** The result closed by the back key stops its falling icons, as its buttons do. */
    @Test
    public void compareResultClosedByBack() throws Exception {
        atHour(12);
        JSONObject other = registerUser("13800000719", "secret1");
        call("position_update", Map.of("token", other.optString("token"), "count", 500));
        Dialog four = compare(home("13800000718", 3000));
        ShadowChoreographer.setPaused(true);  // the icons do not fall: no frames are needed here
        shadowOf(Looper.getMainLooper()).idle();  // the first icons
        ((ViewGroup) four.findViewById(R.id.view_parent)).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            // Any icon added from here on fails the test from the main looper.
            public void onChildViewAdded(View parent, View child) {
                throw new AssertionError("icon added after the result was closed");
            }

            public void onChildViewRemoved(View parent, View child) { }
        });
        // After back is pressed, 2 s of looper and real time pass, in which a still-running icon
        // timer would add another icon.
        four.onBackPressed();
        idleFor(2000);
        assertFalse(four.isShowing());
    }

    /** 武馆 opens at 06:00: ForceClosedDialog before, and ForceFirstDialog (and the stand-in) refuse when the hour drops. */
    @Test
    public void compareOpeningHour() throws Exception {
        // 03:30 is before the 06:00 opening, so the button shows the closed dialog.
        atHour(3);
        // This user only supplies a uid for the direct compare call at the end.
        JSONObject other = registerUser("13800000717", "secret1");
        MainActivity home = home("13800000713", 0);
        click(home, R.id.tv_force_match);
        assertTrue(dialog() instanceof ForceClosedDialog);
        atHour(12);
        click(home, R.id.tv_force_match);
        Dialog first = dialog();
        assertTrue(first instanceof ForceFirstDialog);
        // The hour drops to 05:30 while the first dialog stays open, so the rule is checked again
        // on the tap and not only on opening.
        atHour(5);
        click(first, R.id.view_description);
        assertEquals("大家都休息啦，6点以后再来吧。", toast());
        assertFalse(dialog() instanceof ForceSecondDialog);
        // The server applies the same hour rule to a direct compare and answers with the same
        // message.
        assertEquals("大家都休息啦，6点以后再来吧。", call("compare", mine("uid", other.optInt("uid"))).optString("msg"));
    }

    /** The daily tries (compare_count) end compares and guesses: after the last one, 再试一次 and both jobs refuse. */
    @Test
    public void triesRunOut() throws Exception {
        atHour(12);
        // One try a day, which the single compare uses up.
        serverWithSettings("compare_count", 1);
        JSONObject other = registerUser("13800000715", "secret1");
        call("position_update", Map.of("token", other.optString("token"), "count", 500));
        MainActivity home = home("13800000714", 100);
        Dialog four = compare(home);
        // 100 steps against the stranger's 500 loses, so -10.
        assertEquals("-10", text(four, R.id.tv_gain_coins));
        click(four, R.id.tv_try_again);
        assertEquals("今天已经没有pk机会了！", toast());
        // The refusal leaves the result dialog showing.
        assertTrue(dialog() instanceof ForceFourDialog);

        click(home, R.id.tv_force_match);
        click(dialog(), R.id.view_description);
        assertEquals("你今天的pk次数已经用完了，明天再来吧。", toast());

        GuessActivity guess = guessScreen(home);
        row(guessList(guess, 1), 0).performClick();
        click(dialog(), R.id.tv_guest_team);
        click(dialog(), R.id.tv_buy_confirm);
        assertEquals("您今天已经没有竞猜机会了，明天再来吧", toast());
        // Only the lost compare took coins: 100 - 10 = 90. The refused guess took none.
        assertEquals(90, info().optInt("gold"));
    }

    /** Too few coins: a guess is refused with the app's notice; a compare offers 充值, which opens the coin shop. */
    @Test
    public void coinsRunOut() throws Exception {
        atHour(12);
        // Stakes of 1000 for a guess and for a compare, both above the new user's 100 coins.
        serverWithSettings("guess_gold", 1000, "compare_addgold", 1000);
        MainActivity home = home("13800000716", 0);
        GuessActivity guess = guessScreen(home);
        row(guessList(guess, 1), 0).performClick();
        click(dialog(), R.id.tv_draw);
        assertTrue(dialog() instanceof CustomDialog);
        assertEquals("您剩余的当前金币不足1000\n不能参加竞猜", text(dialog(), R.id.message));

        click(home, R.id.tv_force_match);
        click(dialog(), R.id.view_description);
        assertEquals("金币不足1000金币，请充值", text(dialog(), R.id.message));
        // Confirming the notice opens the coin shop. Nothing was charged, so gold stays 100.
        click(dialog(), R.id.tv_confirm);
        assertTrue(dialog() instanceof StoreDialog);
        assertEquals("1280金币", text(dialog(), R.id.tv_coin_three));
        assertEquals(100, info().optInt("gold"));
    }

    // ---------------- 19 the credit mall ----------------

    @Test
    public void job19_creditMallFromHomeCoins() throws Exception {
        MainActivity home = home("13800000721", 0);
        // The coins count on home starts HtmlNormalActivity, which the test builds from the
        // started intent.
        click(home, R.id.tv_my_coins);
        Intent next = started();
        assertEquals(HtmlNormalActivity.class.getName(), next.getComponent().getClassName());
        Activity mall = Robolectric.buildActivity(HtmlNormalActivity.class, next).setup().get();
        assertEquals("金币商城", text(mall, R.id.tv_title));
        String url = shadowOf((WebView) mall.findViewById(R.id.webview)).getLastLoadedUrl();
        assertTrue(url, url.endsWith("/mall?uid=" + global().getUserId()));
    }

    // ---------------- 21 the coin shop, 66 the WeChat Pay result ----------------

    @Test
    public void job21_buyCoinsLeavesOrderUnpaid() throws Exception {
        Dialog store = storeFromMine(home("13800000731", 0));
        // WeChat starts as not installed, so the first tap only gives the notice and the store
        // stays open.
        click(store, R.id.view_200_coins);
        assertEquals("您还没有安装微信，请先安装微信", toast());
        assertTrue(dialog() instanceof StoreDialog);

        WXApiImpl.setInstalled(true);
        buy(store);
        // The started intent goes to WXPayEntryActivity unchanged, with no success code and no
        // payment marked on the server. The screen shows failure and the coins stay at 100.
        Activity pay = Robolectric.buildActivity(WXPayEntryActivity.class, payResult()).setup().get();
        assertEquals("支付失败", text(pay, R.id.tv_pay_result));
        settle();
        assertEquals(100, info().optInt("gold"));
    }

    @Test
    public void job66_paidOrderCreditsCoins() throws Exception {
        MainActivity home = home("13800000732", 0);
        WXApiImpl.setInstalled(true);
        buy(storeFromMine(home));
        // The intent started for WeChat carries the prepay id of the order the server created.
        Intent result = payResult();
        // the user pays: WeChat Pay's notice reaches the backend and WeChat hands back errCode 0
        assertTrue(BackendServer.markPaid(UnifiedOrderService.tradeNo(result.getStringExtra(WXApiImpl.EXTRA_PREPAY_ID))));
        Activity pay = Robolectric.buildActivity(WXPayEntryActivity.class,
                result.putExtra(WXApiImpl.EXTRA_ERR_CODE, 0)).setup().get();
        assertEquals("支付成功", text(pay, R.id.tv_pay_result));
        // 60 bought coins on top of 100 give 160, in the app's count and on the home screen.
        until(() -> global().getRemainCoinCount() == 160);
        assertEquals("160", text(home, R.id.tv_my_coins));
    }

    /** With two goods the third slot is empty: a tap on it does nothing. */
    @Test
    public void storeSlotWithoutGoods() throws Exception {
        // Removing the third goods leaves two. home is not used, since its wait expects three.
        serverWith(data -> data.getJSONArray("goods").remove(2));
        loginAs("13800000733");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(home, R.id.tv_mine);
        Activity mine = startNext(home);
        until(() -> global().getGoodList().size() == 2);
        click(mine, R.id.tv_recharge);
        Dialog store = dialog();
        // WeChat counts as installed, so the empty slot is the only reason nothing opens.
        WXApiImpl.setInstalled(true);
        click(store, R.id.view_3000_coins);
        assertTrue(dialog() == store && store.isShowing());
    }

    // ---------------- 26 tasks ----------------

    @Test
    public void job26_claimDailyTask() throws Exception {
        // 3500 steps meet the first daily task's 3000.
        MainActivity home = home("13800000741", 3500);
        click(home, R.id.tv_task);
        TaskActivity tasks = (TaskActivity) startNext(home);
        ListView daily = tab(tasks, "type", 0);
        until(() -> daily.getAdapter().getCount() == 3);
        assertEquals("今日步行3000步", text(row(daily, 0), R.id.tv_title));
        assertTrue(row(daily, 0).findViewById(R.id.tv_exchange).isEnabled());
        row(daily, 0).findViewById(R.id.tv_exchange).performClick();
        until(() -> "金币领取成功！".equals(toast()));
        // The claim adds 10 coins on the server (100 to 110); the button then turns disabled and
        // the app's count follows.
        assertEquals(110, info().optInt("gold"));
        until(() -> !row(daily, 0).findViewById(R.id.tv_exchange).isEnabled());
        until(() -> global().getRemainCoinCount() == 110);
    }

    /** A task is claimed once its progress is reached, and only once; special tasks too. */
    @Test
    public void taskClaimRules() throws Exception {
        MainActivity home = home("13800000742", 3500);
        click(home, R.id.tv_task);
        TaskActivity tasks = (TaskActivity) startNext(home);
        ListView daily = tab(tasks, "type", 0), special = tab(tasks, "type", 1);
        until(() -> daily.getAdapter().getCount() == 3 && special.getAdapter().getCount() == 2);
        // 3500 steps do not meet the second daily task, so its button is disabled and the server
        // refuses a direct claim too.
        assertFalse(row(daily, 1).findViewById(R.id.tv_exchange).isEnabled());
        assertEquals("任务还没有完成", call("domission", mine("type", 1, "count", 8000)).optString("msg"));
        assertFalse(row(special, 0).findViewById(R.id.tv_exchange).isEnabled());
        assertEquals("升级到最新版本", text(row(special, 1), R.id.tv_title));
        row(special, 1).findViewById(R.id.tv_exchange).performClick();
        until(() -> "金币领取成功！".equals(toast()));
        until(() -> !row(special, 1).findViewById(R.id.tv_exchange).isEnabled());
        // A second claim of the upgrade task through the server is refused as already claimed.
        assertEquals("奖励已经领取过了", call("domission", mine("type", 10, "id", 5, "versionCode", 1)).optString("msg"));
        // Only the one claim in the app paid: 100 to 150.
        assertEquals(150, info().optInt("gold"));
    }
}
