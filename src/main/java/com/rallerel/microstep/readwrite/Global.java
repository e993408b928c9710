/*
 * One shared holder that screens, dialogs and adapters all reach through getInstance. Persistent
 * values go through SharePreManager getters and setters under fixed keys, with defaults when
 * nothing is stored. In-memory values start fresh when the process ends: the login flow's phone
 * and code, screen flags, settings, host team, IM friends, activity groups and SDK handles. It
 * also builds on first use the shared HTTP client, the Toast, and the two session dialogs whose
 * confirm path goes through toLogin.
 */
package com.rallerel.microstep.readwrite;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.rallerel.microstep.dialog.CustomDialog;
import com.rallerel.microstep.enums.GenderType;
import com.rallerel.microstep.enums.OperationType;
import com.rallerel.microstep.inteface.CallBackInterface;
import com.rallerel.microstep.main.account.LoginActivity;
import com.rallerel.microstep.main.mine.model.FriendModel;
import com.rallerel.microstep.main.mine.model.HostTeam;
import com.rallerel.microstep.model.Goods;
import com.rallerel.microstep.model.Guess;
import com.rallerel.microstep.model.SettingModel;
import com.rallerel.microstep.util.Const;
import com.rallerel.microstep.util.Utils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.tauth.Tencent;
import com.valvirix.weibuyundong.R;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * App state singleton. Session, user, counters and step settings live in SharePreManager, so they
 * survive a restart; they are read on every call (the constructor runs before
 * SharePreManager.init). Everything else is kept in memory.
 */
public class Global {

    /**
     * Created by the first getInstance call and kept for the life of the process.
     */
    private static Global instance;

    private Context context;
    private AsyncHttpClient client;
    private Toast toast;
    private Dialog reLoginDialog, unLoginDialog;

    private boolean fromLogin, toLogout, showNotice = true, hasNewMsg;
    private boolean needCallback, mainExist, mainFront, pkFront, settingFront;
    private Activity mainActivity;
    private String phone = "", authCode = "";
    private int forceVersion;
    /**
     * Starts as a default SettingModel, so PK time reads work before any refresh.
     */
    private SettingModel settingModel = new SettingModel();
    private HostTeam hostTeam;
    private List<Goods> goodList = new ArrayList<>();
    private Guess guess;
    /**
     * Shared map handed out by msgFriends; callers change it in place.
     */
    private Map<String, FriendModel> msgFriends = new HashMap<>();
    /**
     * Each value lists the activities that clearStacks finishes together for that operation.
     */
    private Map<OperationType, List<Activity>> stacks = new EnumMap<>(OperationType.class);
    private IWXAPI wxapi;
    private Tencent mTencent;

    private Global(Context context) {
        // Falls back to the given context when getApplicationContext returns null; otherwise the
        // singleton holds no Activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Synchronized, so two threads calling at once still get one instance; the context passed on
     * later calls is ignored.
     */
    public static synchronized Global getInstance(Context context) {
        if (instance == null) {
            instance = new Global(context);
        }
        return instance;
    }

    // ----------------------------[会话]----------------------------------

    public boolean isLogin() {
        // Stored as an int where 1 means logged in; a missing value or any other value reads as
        // logged out.
        return SharePreManager.getInt("is_login", 0) == 1;
    }

    public void setLogin(boolean login) {
        SharePreManager.setInt("is_login", login ? 1 : 0);
        if (!login) {  // the user's host team and IM token go with the session
            // From now on hostTeam() hands out a new empty HostTeam.
            hostTeam = null;
            setYunToken("");
        }
    }

    public String getToken() {
        // Empty string when no token is stored.
        return SharePreManager.getString("token", "");
    }

    public void setToken(String token) {
        SharePreManager.setString("token", token);
    }

    /** RongCloud IM token. */
    public String yunToken() {
        return SharePreManager.getString("yun_token", "");
    }

    public void setYunToken(String yunToken) {
        SharePreManager.setString("yun_token", yunToken);
    }

    /** True right after a login, until the first user info answer has shown the step notice. */
    public boolean fromLogin() {
        return fromLogin;
    }

    public void setFromLogin(boolean fromLogin) {
        this.fromLogin = fromLogin;
    }

    /** True after the user logged out, so being kicked offline then shows no re-login dialog. */
    public boolean isToLogout() {
        return toLogout;
    }

    public void setToLogout(boolean toLogout) {
        this.toLogout = toLogout;
    }

    // ----------------------------[用户]----------------------------------

    public String getUserId() {
        return SharePreManager.getString("user_id", "");
    }

    public void setUserId(String userId) {
        SharePreManager.setString("user_id", userId);
    }

    public String getUserName() {
        return SharePreManager.getString("user_name", "");
    }

    public void setUserName(String userName) {
        SharePreManager.setString("user_name", userName);
    }

    public String getUserPortrait() {
        return SharePreManager.getString("user_portrait", "");
    }

    public void setUserPortrait(String userPortrait) {
        SharePreManager.setString("user_portrait", userPortrait);
    }

    public GenderType getUserGenderType() {
        // A missing value reads as MALE.
        return GenderType.getType(SharePreManager.getInt("user_gender", GenderType.MALE.getValue()));
    }

    public void setUserGenderType(GenderType genderType) {
        SharePreManager.setInt("user_gender", genderType.getValue());
    }

    public int getUserRank() {
        return SharePreManager.getInt("user_rank", 0);
    }

    public void setUserRank(int rank) {
        SharePreManager.setInt("user_rank", rank);
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    // ----------------------------[计数]----------------------------------

    public int getRemainCoinCount() {
        // Counters read 0 when nothing is stored.
        return SharePreManager.getInt("remain_coin", 0);
    }

    public void setRemainCoinCount(int count) {
        SharePreManager.setInt("remain_coin", count);
    }

    public int getRemainGuessCount() {
        return SharePreManager.getInt("remain_guess", 0);
    }

    public void setRemainGuessCount(int count) {
        SharePreManager.setInt("remain_guess", count);
    }

    public int getRemainAbuseCount() {
        // Abuse and guess share one stored counter, remain_guess, so setting either one changes
        // both.
        return getRemainGuessCount();
    }

    public void setRemainAbuseCount(int count) {
        setRemainGuessCount(count);
    }

    public int getTodayStepCount() {
        return SharePreManager.getInt("today_step", 0);
    }

    public void setTodayStepCount(int count) {
        SharePreManager.setInt("today_step", count);
    }

    public int getAbuseMaxId() {
        // The abuse, guess and pk max ids each read 0 until first set.
        return SharePreManager.getInt("abuse_max_id", 0);
    }

    public void setAbuseMaxId(int id) {
        SharePreManager.setInt("abuse_max_id", id);
    }

    public int getGuessMaxId() {
        return SharePreManager.getInt("guess_max_id", 0);
    }

    public void setGuessMaxId(int id) {
        SharePreManager.setInt("guess_max_id", id);
    }

    public int getPkMaxId() {
        return SharePreManager.getInt("pk_max_id", 0);
    }

    public void setPkMaxId(int id) {
        SharePreManager.setInt("pk_max_id", id);
    }

    // ----------------------------[计步设置]----------------------------------

    /** Step sensitivity; the default is the seek bar's middle (progress 50). */
    public float getSensitivity() {
        String value = SharePreManager.getString("sensitivity", null);
        // The default equals SENSITIVITY_START_RATE + 2.5, that is the start rate plus progress 50
        // divided by 20. The value is stored as a string and parsed back, so a stored value that
        // is not a number throws NumberFormatException.
        return TextUtils.isEmpty(value) ? Const.SENSITIVITY_START_RATE + 50 / 20f : Float.parseFloat(value);
    }

    public void setSensitivity(float sensitivity) {
        SharePreManager.setString("sensitivity", String.valueOf(sensitivity));
    }

    public int getSensitivityProgress() {
        // The default of 50 matches the default of getSensitivity.
        return SharePreManager.getInt("sensitivity_progress", 50);
    }

    public void setSensitivityProgress(int progress) {
        SharePreManager.setInt("sensitivity_progress", progress);
    }

    /** Whether the step notification stays in the status bar; on by default. */
    public boolean isStayInStatusBar() {
        // A missing value reads as 1.
        return SharePreManager.getInt("stay_in_status_bar", 1) == 1;
    }

    public void setStayInStatusBar(boolean stay) {
        SharePreManager.setInt("stay_in_status_bar", stay ? 1 : 0);
    }

    public boolean isNeedCallback() {
        return needCallback;
    }

    public void setNeedCallback(boolean needCallback) {
        this.needCallback = needCallback;
    }

    /** False while a PK dialog is open: no friend-request popup or message notice then. */
    public boolean isShowNotice() {
        return showNotice;
    }

    public void setShowNotice(boolean showNotice) {
        this.showNotice = showNotice;
    }

    // ----------------------------[界面状态]----------------------------------

    public boolean isMainExist() {
        // The screen flags live in memory only and are all false after a restart.
        return mainExist;
    }

    public void setMainExist(boolean mainExist) {
        this.mainExist = mainExist;
    }

    public boolean isMainFront() {
        return mainFront;
    }

    public void setMainFront(boolean mainFront) {
        this.mainFront = mainFront;
    }

    public Activity getMainActivity() {
        return mainActivity;
    }

    public void setMainActivity(Activity mainActivity) {
        this.mainActivity = mainActivity;
    }

    public boolean isPkFront() {
        return pkFront;
    }

    public void setPkFront(boolean pkFront) {
        this.pkFront = pkFront;
    }

    public boolean isSettingFront() {
        return settingFront;
    }

    public void setSettingFront(boolean settingFront) {
        this.settingFront = settingFront;
    }

    /** Whether the IM has unread messages (the red dot on the home page). */
    public boolean hasNewMsg() {
        return hasNewMsg;
    }

    public void setHasNewMsg(boolean hasNewMsg) {
        this.hasNewMsg = hasNewMsg;
    }

    /** Index of the next guide layer on the home page. */
    public int guideNum() {
        return SharePreManager.getInt("guide_num", 0);
    }

    public void resetGuideNum(int num) {
        SharePreManager.setInt("guide_num", num);
    }

    public void addGuideNum() {
        // Reads, adds one and writes: a stored 2 becomes 3, and a missing value goes from 0 to 1.
        resetGuideNum(guideNum() + 1);
    }

    /**
     * Creates the type's list on first use; the same activity added twice is listed twice.
     */
    public void addStack(OperationType type, Activity activity) {
        List<Activity> list = stacks.get(type);
        if (list == null) {
            list = new ArrayList<>();
            stacks.put(type, list);
        }
        list.add(activity);
    }

    /**
     * List.remove drops only the first matching entry; an unknown type or activity is ignored.
     */
    public void removeStack(OperationType type, Activity activity) {
        List<Activity> list = stacks.get(type);
        if (list != null) {
            list.remove(activity);
        }
    }

    /**
     * Finishes every activity registered under the type.
     */
    public void clearStacks(OperationType type) {
        // The list is taken out of the map first, so a removeStack made while finishing finds
        // nothing and the type starts empty. The loop runs over a copy, so the list can still
        // change meanwhile.
        List<Activity> list = stacks.remove(type);
        if (list != null) {
            for (Activity activity : new ArrayList<>(list)) {
                activity.finish();
            }
        }
    }

    // ----------------------------[数据]----------------------------------

    public SettingModel settingModel() {
        // Returns the live model, so a change made by one caller is seen by all.
        return settingModel;
    }

    public void refreshSettingModel(SettingModel settingModel) {
        this.settingModel = settingModel;
    }

    /** PK preparation time in seconds. */
    public int getPkReadyTime() {
        // The cast truncates: a pkTime of 5999 gives 5, and 5000 also gives 5.
        return (int) (settingModel.pkTime / 1000);
    }

    /** PK duration in ms. */
    public long getPkDuringTime() {
        return settingModel.pkDuringTime;
    }

    /** The host team home read last with myteam (callers may change its fields); none before that. */
    public HostTeam hostTeam() {
        // Never returns null: before setHostTeam, or after logout, callers get a new empty
        // HostTeam, which is then kept.
        if (hostTeam == null) {
            hostTeam = new HostTeam();
        }
        return hostTeam;
    }

    public void setHostTeam(HostTeam hostTeam) {
        this.hostTeam = hostTeam;
    }

    public List<Goods> getGoodList() {
        // The live list, never replaced; callers fill or clear it in place.
        return goodList;
    }

    public Guess getGuess() {
        return guess;
    }

    public void setGuess(Guess guess) {
        this.guess = guess;
    }

    /** IM contacts by user id. */
    public Map<String, FriendModel> msgFriends() {
        return msgFriends;
    }

    public int getForceVersion() {
        // 0 until set, and kept in memory only.
        return forceVersion;
    }

    public void setForceVersion(int forceVersion) {
        this.forceVersion = forceVersion;
    }

    /** versionCode of the installed app, 0 if unknown. */
    public int getVersionCode() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public IWXAPI getWxapi() {
        // null until set; the handle is only stored here, never created.
        return wxapi;
    }

    public void setWxapi(IWXAPI wxapi) {
        this.wxapi = wxapi;
    }

    public Tencent getmTencent() {
        return mTencent;
    }

    public void setmTencent(Tencent mTencent) {
        this.mTencent = mTencent;
    }

    // ----------------------------[基础设施]----------------------------------

    public AsyncHttpClient getClient() {
        // Built on first use, then shared by every caller.
        if (client == null) {
            client = new AsyncHttpClient();
        }
        return client;
    }

    public Toast getToast() {
        if (toast == null) {
            // Created with empty text on the stored context; each toShow sets the text before
            // showing it.
            toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
        }
        return toast;
    }

    public Dialog getReLoginDialog() {
        // null until createReLoginDialog has run.
        return reLoginDialog;
    }

    /**
     * Dialog for status -1 (the account logged in on another device): confirming logs out here and
     * opens the login screen.
     */
    public Dialog createReLoginDialog(final Context activity) {
        // The new dialog replaces any earlier one in reLoginDialog; the callback ignores its flag,
        // so the single button always leads to toLogin.
        reLoginDialog = new CustomDialog.Builder(activity).setTitle(R.string.tip)
                .setMessage("当前账号已在其它设备上登录了，请重新登录").setConfirmText("重新登录").setSingleBtn(true)
                .callBack(new CallBackInterface() {
                    @Override
                    public void callback(boolean flag) {
                        toLogin(activity);
                    }
                }).createDialog();
        return reLoginDialog;
    }

    public Dialog getUnLoginDialog() {
        return unLoginDialog;
    }

    /**
     * Dialog for status -2 (the server has no session): confirming logs out here and opens the
     * login screen; cancelling stays.
     */
    public Dialog createUnLoginDialog(final Context activity) {
        // Stored in unLoginDialog, replacing any earlier one; only a flag of true leads to
        // toLogin.
        unLoginDialog = new CustomDialog.Builder(activity).setTitle(R.string.tip).setMessage(R.string.no_login)
                .setConfirmText("去登录").callBack(new CallBackInterface() {
                    @Override
                    public void callback(boolean flag) {
                        if (flag) {
                            toLogin(activity);
                        }
                    }
                }).createDialog();
        return unLoginDialog;
    }

    private void toLogin(Context activity) {
        // The order is: hide the step notice, clear the session flag (which drops the host team
        // and the IM token), then open the login screen.
        Utils.hideStepNotice(activity);
        setLogin(false);
        Intent intent = new Intent(activity, LoginActivity.class);
        // NEW_TASK together with CLEAR_TASK clears the task's other activities, so back from the
        // login screen does not return to logged-in screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        Utils.toLeftAnim(activity, intent, true);
    }
}
