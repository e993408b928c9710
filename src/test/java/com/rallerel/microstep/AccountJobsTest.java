/*
 * Drives the account screens end to end under Robolectric against local test servers. Each test
 * taps through the real activities and fragments, then checks both the app's Global state and the
 * server's own view through call. Small helpers fill NormalItemView fields, click views, find
 * login tabs and wait for the next started activity. Many steps finish in background requests, so
 * the tests observe them by polling toasts, started intents or logs. Answers from WeChat, QQ and
 * Weibo are injected as the intents or activity results their SDKs would deliver.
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
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.rallerel.microstep.enums.AuthType;
import com.rallerel.microstep.main.account.FindPassThreeActivity;
import com.rallerel.microstep.main.account.LoginActivity;
import com.rallerel.microstep.main.account.MainLoginActivity;
import com.rallerel.microstep.main.account.NormalLoginFrag;
import com.rallerel.microstep.main.account.QuickLoginFrag;
import com.rallerel.microstep.main.account.QuickLoginSecondActivity;
import com.rallerel.microstep.main.account.RegistFourActivity;
import com.rallerel.microstep.main.account.RegistOneActivity;
import com.rallerel.microstep.main.account.RegistThreeActivity;
import com.rallerel.microstep.main.account.RegistTwoActivity;
import com.rallerel.microstep.main.home.MainActivity;
import com.rallerel.microstep.readwrite.SharePreManager;
import com.rallerel.microstep.thirdparty.customView.NormalItemView;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.connect.common.Constants;
import com.tencent.mm.sdk.openapi.WXApiImpl;
import com.valvirix.weibuyundong.R;
import com.valvirix.weibuyundong.wxapi.WXEntryActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import backend.BackendServer;
import openapi.OpenApiServer;

/**
 * The account jobs (register, log in, quick login, reset password, WeChat/QQ/Weibo login, an expired
 * session), each started from the launcher while logged out, and the rules they rest on.
 */
public class AccountJobsTest extends JobTestBase {

    /**
     * Eleven digits, the length the phone checks accept; phoneAndPasswordRulesShowTheirMessages
     * uses one digit fewer and one more to hit the rejection.
     */
    private static final String MOBILE = "13900000001";

    /**
     * The cast fails with ClassCastException if the id belongs to another kind of view.
     */
    private static void type(View root, int id, String text) {
        ((NormalItemView) root.findViewById(id)).setContentText(text);
    }

    private static void click(View root, int id) {
        // performClick returns false when the view has no click listener, so the assert catches a
        // tap on a view that does nothing.
        assertTrue(root.findViewById(id).performClick());
    }

    private static View root(Activity a) {
        // Searching from the window's decor view finds ids anywhere on the screen.
        return a.getWindow().getDecorView();
    }

    /** The view of the login tab of the given class. */
    private static View tab(Activity login, Class<? extends Fragment> cls) {
        // Tabs are matched by type among the support fragments, so the screen must be a
        // FragmentActivity and the tab must already be added; otherwise the AssertionError names
        // the missing class.
        for (Fragment f : ((FragmentActivity) login).getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    private Activity loginScreen() {
        // A launch that lands on any other screen fails here, before any taps are tried.
        Activity login = launch();
        assertEquals(LoginActivity.class, login.getClass());
        return login;
    }

    private void awaitToast(String text) throws Exception {
        // Toasts from request callbacks appear later, so this polls instead of reading toast()
        // once, as the on-screen checks below do.
        untilEquals(text, JobTestBase::toast);
    }

    /** The class name of the activity started next from the given one, once it has been started. */
    private String started(Activity from) {
        // peek leaves the intent queued; getNextStartedActivity then takes it off, so a later call
        // sees the following start.
        until(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    /** Starts the activity started next from the given one, once it has been started. */
    private Activity next(Activity from) {
        until(() -> shadowOf(from).peekNextStartedActivity() != null);
        // Waits the same way as started(), but hands the queued intent to startNext so the test
        // can go on with the new screen.
        return startNext(from);
    }

    private void hasStartGold(Activity home) throws Exception {
        // The coin count arrives from a request after home opens, so the text is polled until it
        // is exactly "100".
        untilEquals("100", () -> ((TextView) home.findViewById(R.id.tv_my_coins)).getText().toString());
    }

    /** Job 1: code, password, nickname and cropped avatar lead to the home screen with the start gold; the IM token
     *  is fetched. */
    @Test
    public void registerReachesHomeWithNameAndGold() throws Exception {
        Activity login = loginScreen();
        click(root(login), R.id.tv_regist);
        Activity one = startNext(login);
        assertEquals(RegistOneActivity.class, one.getClass());
        // On this screen the phone number goes into the normal_code field.
        type(root(one), R.id.normal_code, MOBILE);
        click(root(one), R.id.tv_auth_code);
        // The toast confirms that the code request succeeded before the second screen is awaited.
        awaitToast("验证码已发送，请稍候查收您的短信");
        Activity two = next(one);
        assertEquals(RegistTwoActivity.class, two.getClass());
        // BackendServer.lastCode reads the code the test backend recorded for this number, so no
        // SMS is needed.
        type(root(two), R.id.normal_code, BackendServer.lastCode(MOBILE));
        click(root(two), R.id.tv_next);
        Activity three = startNext(two);
        assertEquals(RegistThreeActivity.class, three.getClass());
        type(root(three), R.id.normal_password, "pass123");
        click(root(three), R.id.tv_confirm);
        Activity four = next(three);
        assertEquals(RegistFourActivity.class, four.getClass());
        TextView male = four.findViewById(R.id.tv_male), female = four.findViewById(R.id.tv_female);
        assertEquals(Color.WHITE, male.getCurrentTextColor());  // the chosen gender, male at first, stands out

        type(root(four), R.id.normal_nickname, "小明");
        click(root(four), R.id.tv_female);
        assertEquals(Color.WHITE, female.getCurrentTextColor());
        // Choosing female turns the male label back to 0xFF333333.
        assertEquals(0xFF333333, male.getCurrentTextColor());
        // Album, then the system cropper writes the square picture where the screen asked; a cancelled crop
        // leaves no avatar.
        click(root(four), R.id.iv_photo);
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.lv_listview);
        // Position 1 of the photo dialog's list opens the album, which the ACTION_PICK check below
        // relies on.
        list.performItemClick(null, 1, 1);
        Intent pick = shadowOf(four).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(four).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        // The picked image makes the screen start a crop; that crop's intent is taken and answered
        // with RESULT_CANCELED.
        shadowOf(four).receiveResult(shadowOf(four).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        click(root(four), R.id.tv_confirm);
        assertEquals("请上传头像", toast());
        // The same pick intent is answered again, which starts a second crop that completes this
        // time.
        shadowOf(four).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        Intent crop = shadowOf(four).getNextStartedActivity();
        // The crop intent names its output file in EXTRA_OUTPUT; the test writes a 200x200 JPEG
        // there, as the cropper would, before reporting RESULT_OK.
        Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream f = new FileOutputStream(out.getPath())) {
            Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, f);
        }
        shadowOf(four).receiveResult(crop, Activity.RESULT_OK, null);
        click(root(four), R.id.tv_confirm);
        Activity home = next(four);
        assertEquals(MainActivity.class, home.getClass());
        hasStartGold(home);
        assertEquals("小明", global().getUserName());
        // The server's info call confirms what was sent: the nickname, sex 0 after choosing
        // female, and an avatar path under /uploads/avatar/.
        JSONObject info = call("info", Map.of("token", global().getToken())).getJSONObject("data");
        assertEquals("小明", info.getString("nickname"));
        assertEquals(0, info.getInt("sex"));
        assertTrue(info.getString("avatar").startsWith("/uploads/avatar/"));
        // The uploaded avatar is served back where the app shows it from.
        HttpURLConnection avatar = (HttpURLConnection) new URL(global().getUserPortrait()).openConnection();
        assertEquals(200, avatar.getResponseCode());
        assertTrue(avatar.getInputStream().readAllBytes().length > 0);
        // The IM token is the user id followed by a colon and is fetched after login, hence the
        // wait.
        until(() -> global().yunToken().startsWith(global().getUserId() + ":"));
    }

    /** Job 2: a wrong password shows the server's message; the right one logs in, fetches the IM token and opens home. */
    @Test
    public void phoneLoginOpensHome() throws Exception {
        // registerUser creates the account on the server directly, so the test starts at the login
        // screen with a known uid.
        JSONObject user = registerUser(MOBILE, "secret1");
        Activity login = loginScreen();
        click(root(login), R.id.tv_login);
        Activity main = startNext(login);
        assertEquals(MainLoginActivity.class, main.getClass());
        View tab = tab(main, NormalLoginFrag.class);
        type(tab, R.id.normal_phone, MOBILE);
        type(tab, R.id.normal_password, "wrong1");
        click(tab, R.id.tv_login);
        // The refusal comes back from a request, so the toast is awaited, and no login state is
        // kept.
        awaitToast("手机号或密码错误");
        assertFalse(global().isLogin());

        type(tab, R.id.normal_password, "secret1");
        click(tab, R.id.tv_login);
        // next(main) waits for the home screen that the successful login starts.
        Activity home = next(main);
        assertEquals(MainActivity.class, home.getClass());
        assertTrue(global().isLogin());
        assertEquals(user.getString("uid"), global().getUserId());
        hasStartGold(home);
        assertTrue(global().yunToken().startsWith(user.getString("uid") + ":"));
    }

    /** Job 3: the number typed on the first screen gets the code and logs in on the second, fetching the IM token. */
    @Test
    public void quickLoginBySmsOpensHome() throws Exception {
        JSONObject user = registerUser(MOBILE, "secret1");
        Activity login = loginScreen();
        click(root(login), R.id.tv_login);
        Activity main = startNext(login);
        // Switches to the quick-login tab before tab() looks for it, since only fragments already
        // added are found.
        click(root(main), R.id.tv_quick_login);
        View tab = tab(main, QuickLoginFrag.class);
        type(tab, R.id.normal_phone, MOBILE);
        click(tab, R.id.tv_auth_code);
        awaitToast("验证码已发送，请稍候查收您的短信");
        Activity second = next(main);
        assertEquals(QuickLoginSecondActivity.class, second.getClass());
        // The second screen repeats the number the code went to.
        assertTrue(((TextView) second.findViewById(R.id.tv_sent_phone)).getText().toString().contains(MOBILE));
        type(root(second), R.id.normal_code, BackendServer.lastCode(MOBILE));
        click(root(second), R.id.tv_login);
        // started() is enough here because home isn't driven any further.
        assertEquals(MainActivity.class.getName(), started(second));
        assertTrue(global().isLogin());
        assertEquals(user.getString("uid"), global().getUserId());
        until(() -> global().yunToken().startsWith(user.optString("uid") + ":"));
    }

    /** Job 3 for a new number: the account it registers can't be opened with the number as its password. */
    @Test
    public void quickLoginOfANewNumberSetsNoPasswordFromTheNumber() throws Exception {
        // Puts the number in Global and requests the code through call, as the first quick-login
        // screen would, so the second screen can be opened directly.
        global().setPhone(MOBILE);
        call("chapta", Map.of("mobile", MOBILE, "type", AuthType.QUICK_LOGIN.getValue()));
        Activity second = Robolectric.buildActivity(QuickLoginSecondActivity.class).setup().get();
        type(root(second), R.id.normal_code, BackendServer.lastCode(MOBILE));
        click(root(second), R.id.tv_login);
        assertEquals(MainActivity.class.getName(), started(second));
        // Status 0 means the login was refused, so the number did not become the password.
        assertEquals(0, call("login", Map.of("type", "MOBILE", "mobile", MOBILE, "password", MOBILE)).getInt("status"));
    }

    /** Job 4: after the reset the old password is refused and the new one logs in. */
    @Test
    public void resetPasswordReplacesTheOldOne() throws Exception {
        registerUser(MOBILE, "secret1");
        Activity login = loginScreen();
        click(root(login), R.id.tv_login);
        Activity main = startNext(login);
        // The forgot-password link is on the normal login tab.
        click(tab(main, NormalLoginFrag.class), R.id.tv_forget_pass);
        Activity one = startNext(main);
        // As in registration, the number goes into normal_code.
        type(root(one), R.id.normal_code, MOBILE);
        click(root(one), R.id.tv_auth_code);
        Activity two = next(one);
        type(root(two), R.id.normal_code, BackendServer.lastCode(MOBILE));
        click(root(two), R.id.tv_next);
        Activity three = startNext(two);
        assertEquals(FindPassThreeActivity.class, three.getClass());
        type(root(three), R.id.normal_password, "newpass1");
        type(root(three), R.id.normal_password_again, "newpass2");
        click(root(three), R.id.tv_confirm);
        // Mismatched entries are caught on the screen itself, so toast() is read at once.
        assertEquals("两次输入的密码不一样", toast());
        type(root(three), R.id.normal_password_again, "newpass1");
        click(root(three), R.id.tv_confirm);
        awaitToast("密码修改成功，请重新登录");
        // After a reset the app goes back to the login screen instead of logging in.
        assertEquals(LoginActivity.class.getName(), started(three));

        // Status 0 is a refused login and 1 a successful one, so only the new password works.
        assertEquals(0, call("login", Map.of("type", "MOBILE", "mobile", MOBILE, "password", "secret1")).getInt("status"));
        assertEquals(1, call("login", Map.of("type", "MOBILE", "mobile", MOBILE, "password", "newpass1")).getInt("status"));
    }

    /**
     * Job 5: without WeChat the app says so. With WeChat, its answer carries a code that WeChat issued for its user
     * A; the login screen trades it at WeChat's host for A's token and openid, and home opens as a new app user. A
     * used code logs nobody in; A's next code logs in the same app user.
     */
    @Test
    public void wechatLoginOpensHomeForTheWeChatUser() throws Exception {
        Activity login = loginScreen();
        click(root(login), R.id.tv_login_wechat);
        // WeChat counts as not installed until setInstalled(true), so the first tap only shows a
        // toast.
        assertEquals("您还没有安装微信，请先安装微信", toast());
        WXApiImpl.setInstalled(true);
        // Two codes for the same WeChat user A let the second login be checked against the first
        // user id.
        OpenApiServer.issueWechatCode("wxcode1", "A");
        OpenApiServer.issueWechatCode("wxcode2", "A");
        wechatAnswers(login, "wxcode1");
        assertEquals(MainActivity.class.getName(), started(login));
        assertTrue(global().isLogin());
        String userId = global().getUserId();
        // Clearing the login only in Global lets the next answers go through the login screen
        // again.
        global().setLogin(false);
        // wxcode1 was already traded, so it is rejected.
        wechatAnswers(login, "wxcode1");
        awaitToast("授权失败，请重试");
        assertFalse(global().isLogin());
        wechatAnswers(login, "wxcode2");
        assertEquals(MainActivity.class.getName(), started(login));
        assertEquals(userId, global().getUserId());
    }

    /** Taps 微信登录; WeChat opens the app's .wxapi entry with the code it issued. */
    private void wechatAnswers(Activity login, String code) {
        click(root(login), R.id.tv_login_wechat);
        // The start is recorded on the application's shadow, not the login activity's, so it is
        // read from there.
        Intent answer = shadowOf(login.getApplication()).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        // Adds WeChat's reply to the intent: error code 0, the issued code and the carjob_wx_login
        // state.
        answer.putExtra(WXApiImpl.EXTRA_ERR_CODE, 0).putExtra(WXApiImpl.EXTRA_AUTH_CODE, code)
                .putExtra(WXApiImpl.EXTRA_AUTH_STATE, "carjob_wx_login");
        // Building WXEntryActivity with this intent runs the app's handling of the answer, which
        // sets the result text checked below.
        Activity entry = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
        assertEquals("授权成功", ((TextView) entry.findViewById(R.id.tv_pay_result)).getText().toString());
    }

    /** Job 6: QQ's answer (openid, token) is kept and logs in a new user. */
    @Test
    public void qqLoginCreatesTheUserAndOpensHome() throws Exception {
        Activity login = loginScreen();
        click(root(login), R.id.tv_login_qq);
        // QQ's JSON response holds the openid, the token and an expires_in of 7776000 seconds,
        // which is 90 days.
        shadowOf(login).callOnActivityResult(Constants.REQUEST_LOGIN, Activity.RESULT_OK, new Intent().putExtra(
                Constants.KEY_RESPONSE, "{\"openid\":\"QQ0001\",\"access_token\":\"qqtok\",\"expires_in\":7776000}"));
        // The token is read back from SharePreManager under QQ_token.
        assertEquals("qqtok", SharePreManager.getString("QQ_token", ""));
        assertEquals(MainActivity.class.getName(), started(login));
        assertTrue(global().isLogin());
        // The server gives the new user 100 gold, the same start gold the home screen shows.
        assertEquals(100, call("info", Map.of("token", global().getToken())).getJSONObject("data").getInt("gold"));
    }

    /** Job 7: Weibo's answer is kept and logs in; a refusal shows "取消". */
    @Test
    public void weiboLoginOpensHome() throws Exception {
        Activity login = loginScreen();
        click(root(login), R.id.tv_login_weibo);
        // A result carrying the error access_denied is shown as the cancel toast.
        shadowOf(login).callOnActivityResult(SsoHandler.REQUEST_CODE_SSO_AUTH, Activity.RESULT_OK,
                new Intent().putExtra("error", "access_denied"));
        assertEquals("取消", toast());
        click(root(login), R.id.tv_login_weibo);
        shadowOf(login).callOnActivityResult(SsoHandler.REQUEST_CODE_SSO_AUTH, Activity.RESULT_OK, new Intent()
                .putExtra("access_token", "wbtok").putExtra("uid", "5550001").putExtra("expires_in", "3600"));
        // The Weibo uid is kept as weibo_openId.
        assertEquals("5550001", SharePreManager.getString("weibo_openId", ""));
        assertEquals(MainActivity.class.getName(), started(login));
        assertTrue(global().isLogin());
    }

    /** Job 61: the account logs in elsewhere; home shows the re-login dialog, which leads to the login screen. */
    @Test
    public void sessionTakenElsewhereLeadsBackToLogin() throws Exception {
        // loginAs logs this device in; the server login on the next line replaces that session, so
        // the device's token goes stale.
        loginAs(MOBILE);
        call("login", Map.of("type", "MOBILE", "mobile", MOBILE, "password", "secret1"));
        Activity home = launch();
        assertEquals(MainActivity.class, home.getClass());
        // Both the dialog and the logged message are awaited, as they come from separate requests.
        until(() -> ShadowDialog.getLatestDialog() != null && logged("当前账号已在其它设备上登录了，请重新登录"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("当前账号已在其它设备上登录了，请重新登录", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        // The app's own user-info query (application context) got the message instead of a dialog.
        assertTrue(logged("当前账号已在其它设备上登录了，请重新登录"));
        // Confirming clears the login in Global and opens the login screen from home.
        click(dialog.getWindow().getDecorView(), R.id.tv_confirm);
        assertFalse(global().isLogin());
        assertEquals(LoginActivity.class.getName(), started(home));
    }

    /** Status -2 (no session): home shows the login dialog, which leads to the login screen; the background query gets the message. */
    @Test
    public void missingSessionShowsLoginDialog() throws Exception {
        JSONObject user = loginAs(MOBILE);
        // Logging out on the server leaves the token the app still holds unknown there.
        call("logout", Map.of("token", user.getString("token")));
        Activity home = launch();
        until(() -> ShadowDialog.getLatestDialog() != null && logged("您还没有登录，请登录之后再执行当前操作"));
        assertTrue(logged("您还没有登录，请登录之后再执行当前操作"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's text differs from the message that was logged.
        assertEquals("登录已失效，请重新登录", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        click(dialog.getWindow().getDecorView(), R.id.tv_confirm);
        assertFalse(global().isLogin());
        assertEquals(LoginActivity.class.getName(), started(home));
    }

    /** With the server down, a request says the connection failed, as AsyncRequest tells a refused connection. */
    @Test
    public void serverDownShowsConnectionMessage() throws Exception {
        Activity login = loginScreen();
        // Stopping the server before the code request makes the connection fail.
        server.stop();
        click(root(login), R.id.tv_regist);
        Activity one = startNext(login);
        type(root(one), R.id.normal_code, MOBILE);
        click(root(one), R.id.tv_auth_code);
        awaitToast("服务连接异常，请重试");
    }

    /** The screens' own checks: 11-character phone, non-empty and 6-12 character password; no request goes out. */
    @Test
    public void phoneAndPasswordRulesShowTheirMessages() throws Exception {
        Activity login = loginScreen();
        click(root(login), R.id.tv_login);
        View tab = tab(startNext(login), NormalLoginFrag.class);
        // Ten digits, one short, fails the phone check before any request.
        type(tab, R.id.normal_phone, "1390000000");
        type(tab, R.id.normal_password, "secret1");
        click(tab, R.id.tv_login);
        assertEquals("请输入有效的手机号码", toast());
        type(tab, R.id.normal_phone, MOBILE);
        type(tab, R.id.normal_password, "");
        click(tab, R.id.tv_login);
        assertEquals("请输入密码", toast());

        click(root(login), R.id.tv_regist);
        Activity one = startNext(login);
        // Twelve digits fails the same check on the register screen.
        type(root(one), R.id.normal_code, "139000000012");
        click(root(one), R.id.tv_auth_code);
        assertEquals("请输入有效的手机号码", toast());
        settle();
        // After settle(), a null lastCode shows that no code was requested for this number.
        assertNull(BackendServer.lastCode("139000000012"));

        Activity three = Robolectric.buildActivity(RegistThreeActivity.class).setup().get();
        // Thirteen characters, one more than the 12 allowed.
        type(root(three), R.id.normal_password, "1234567890123");
        click(root(three), R.id.tv_confirm);
        assertEquals("密码是由6-12字符组成", toast());
        assertNull(shadowOf(three).getNextStartedActivity());
    }

    /** Code checks: a registered number gets no register code; a wrong code creates no account. */
    @Test
    public void codeChecksShowTheServersMessages() throws Exception {
        registerUser(MOBILE, "secret1");
        Activity one = Robolectric.buildActivity(RegistOneActivity.class).setup().get();
        type(root(one), R.id.normal_code, MOBILE);
        click(root(one), R.id.tv_auth_code);
        awaitToast("该手机号已注册，请直接登录");
        assertNull(shadowOf(one).getNextStartedActivity());

        String other = "13900000002";
        // Requests a code for a second number through call with type 1, so that a code exists on
        // the server.
        call("chapta", Map.of("mobile", other, "type", 1));
        global().setPhone(other);
        // Whatever the server issued, the app gets a different code: 111111 if it was 000000,
        // otherwise 000000.
        global().setAuthCode(BackendServer.lastCode(other).equals("000000") ? "111111" : "000000");
        Activity three = Robolectric.buildActivity(RegistThreeActivity.class).setup().get();
        type(root(three), R.id.normal_password, "secret1");
        click(root(three), R.id.tv_confirm);
        awaitToast("验证码错误或已过期");
        assertFalse(global().isLogin());
        // Status 0 for the second number shows that no account was created.
        assertEquals(0, call("login", Map.of("type", "MOBILE", "mobile", other, "password", "secret1")).getInt("status"));
    }

    /** Whether the app logged the text as an error (its background callbacks do). */
    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Only whole messages match; a log whose text merely contains the message doesn't
            // count.
            if (text.equals(item.msg)) {
                return true;
            }
        }
        return false;
    }
}
