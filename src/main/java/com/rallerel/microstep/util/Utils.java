/*
 * Static helpers shared by the app's screens, stateless except for the fast-click fields; user
 * data is read from Global and SharePreManager. Screen changes all go through startActivity or
 * finish, followed by overridePendingTransition. Login adds stored third-party tokens to its
 * parameters and, on success, fills Global and posts USER_LOGIN before opening the home screen.
 * The JSON helpers hand each row to a JsonInterface and return whether another page may follow.
 * The step notification is a RemoteViews layout whose taps come back as broadcasts to this
 * package, built from noticeIntent and channel.
 */
package com.rallerel.microstep.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.rallerel.microstep.base.AsyncRequest;
import com.rallerel.microstep.enums.GenderType;
import com.rallerel.microstep.enums.LoginType;
import com.rallerel.microstep.enums.UpdateType;
import com.rallerel.microstep.inteface.IndexInteface;
import com.rallerel.microstep.inteface.JsonInterface;
import com.rallerel.microstep.inteface.TRequestCallBack;
import com.rallerel.microstep.main.home.HtmlNormalActivity;
import com.rallerel.microstep.main.home.MainActivity;
import com.rallerel.microstep.main.mine.AddFriendActivity;
import com.rallerel.microstep.main.mine.model.FriendModel;
import com.rallerel.microstep.model.TextValueObj;
import com.rallerel.microstep.model.UpdateTypeModel;
import com.rallerel.microstep.readwrite.Global;
import com.rallerel.microstep.readwrite.SharePreManager;
import com.rallerel.microstep.thirdparty.pullToRefresh.PullToRefreshBase;
import com.rallerel.microstep.thirdparty.pullToRefresh.PullToRefreshListView;
import com.valvirix.weibuyundong.R;

import de.greenrobot.event.EventBus;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers: screen transitions, requests and login, JSON paging, dates, layout params, image
 * options, the step notification.
 */
public class Utils {

    /** Prefix of the broadcast actions sent by the notifications and the midnight alarm. */
    private static final String ACTION_PREFIX = "com.rallerel.microstep.util.";
    /**
     * Channel id for the step notification; the channel is created with IMPORTANCE_LOW, so updates
     * make no sound.
     */
    private static final String STEP_CHANNEL_ID = "step_count";
    /**
     * Fixed id shared by stepNotification and hideStepNotice, so each notify replaces the previous
     * step notification and cancel removes it.
     */
    private static final int STEP_NOTICE_ID = 1001;

    // ----------------------------[界面切换]----------------------------------

    /**
     * Starts the intent sliding in from the right; finishCurrent also finishes the current
     * activity.
     */
    public static void toLeftAnim(Context mContext, Intent intent, boolean finishCurrent) {
        start(mContext, intent, R.anim.right_to_current, R.anim.curent_to_left, finishCurrent);
    }

    /**
     * The context must be an Activity or the cast throws; overridePendingTransition has to follow
     * the start call to apply to this transition.
     */
    public static void toLeftAnimForResult(Context mContext, Intent intent, int requestCode) {
        Activity activity = (Activity) mContext;
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.right_to_current, R.anim.curent_to_left);
    }

    /**
     * Back: finishes the activity, sliding out to the right.
     */
    public static void toRightAnim(Context mContext) {
        // Requires an Activity context; the transition is set after finish so it animates the
        // close.
        Activity activity = (Activity) mContext;
        activity.finish();
        activity.overridePendingTransition(R.anim.left_to_current, R.anim.curent_to_right);
    }

    public static void toFadeIn(Context mContext, Intent intent, boolean finishCurrent) {
        // Same path as toLeftAnim through start, only with fade animations.
        start(mContext, intent, R.anim.fade_in, R.anim.fade_out, finishCurrent);
    }

    public static void toFadeOut(Context mContext) {
        // Requires an Activity context; fades on close instead of sliding.
        Activity activity = (Activity) mContext;
        activity.finish();
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Shared by toLeftAnim and toFadeIn; with a non-Activity context there is no animation and
     * finishCurrent is ignored.
     */
    private static void start(Context mContext, Intent intent, int enterAnim, int exitAnim, boolean finishCurrent) {
        if (!(mContext instanceof Activity)) {
            // Starting an activity from a context that is not an activity, such as a service or
            // receiver, needs FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
            return;
        }
        Activity activity = (Activity) mContext;
        activity.startActivity(intent);
        // Finishing before overridePendingTransition still lets the exit animation play, because
        // the transition applies to the pending change.
        if (finishCurrent) {
            activity.finish();
        }
        activity.overridePendingTransition(enterAnim, exitAnim);
    }

    // ----------------------------[请求与登录]----------------------------------

    /**
     * Turns the map into RequestParams and adds the common fields: imei (the device uuid), token,
     * terminal, time and sign = MD5(time + uuid + APP_KEY).
     */
    public static RequestParams addRequestParams(HashMap<String, Object> params, Context mContext) {
        // Null map entries are skipped and every other value is sent as its String.valueOf text,
        // so numbers and booleans arrive as strings.
        RequestParams requestParams = new RequestParams();
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (entry.getValue() != null) {
                    requestParams.put(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
        }
        // The common fields are added after the caller's entries; an empty uuid is sent as is.
        String uuid = SharePreManager.getString("uuid", "");
        long time = System.currentTimeMillis();
        requestParams.put("imei", uuid);
        requestParams.put("token", Global.getInstance(mContext).getToken());
        requestParams.put("terminal", "android");
        requestParams.put("time", String.valueOf(time));
        // time is a long, so time + uuid is string concatenation: time 1000 and uuid "abc" give
        // the text "1000abc" followed by APP_KEY, which is then hashed.
        requestParams.put("sign", MD5.getMD5Code(time + uuid + Const.APP_KEY));
        return requestParams;
    }

    /**
     * Logs in through the server's login action. params holds mobile and password for NORMAL and
     * is null for the third-party types, whose openid and access token were saved to the
     * preferences by the sign-in flow. On success the user is stored, USER_LOGIN is posted (the app
     * then fetches the IM token) and the home page opens in a new task.
     */
    public static void login(LoginType type, HashMap<String, Object> params, final Context mContext,
                             final EventBus eventBus) {
        // The caller's map is changed in place: type and, for third-party logins, openid and
        // access_token are added to it.
        if (params == null) {
            params = new HashMap<>();
        }
        params.put("type", type.getTitle());
        // Each third-party type reads its own pair of preference keys; NORMAL falls to default and
        // relies on mobile and password already being in params.
        switch (type) {
            case QQ:
                params.put("openid", SharePreManager.getString("QQ_openId", ""));
                params.put("access_token", SharePreManager.getString("QQ_token", ""));
                break;
            case WEIBO:
                params.put("openid", SharePreManager.getString("weibo_openId", ""));
                params.put("access_token", SharePreManager.getString("weibo_token", ""));
                break;
            case WECHAT:
                params.put("openid", SharePreManager.getString("wechat_openid", ""));
                params.put("access_token", SharePreManager.getString("wechat_access_token", ""));
                break;
            default:
                break;
        }
        // Global is read before the request so the callback can update the same instance.
        final Global global = Global.getInstance(mContext);
        new AsyncRequest(mContext, Const.BASE_URL + "login", params, "登录中，请稍候...", new TRequestCallBack() {
            @Override
            public void callBack(JSONObject jData, JSONArray jArray, String msg, boolean success) {
                // Only on success is the user stored; a failure with an empty msg shows nothing.
                if (success) {
                    global.setUserId(jData.optString("uid"));
                    global.setUserName(jData.optString("nickname"));
                    // A missing sex field defaults to 0 before GenderType maps it.
                    global.setUserGenderType(GenderType.getType(jData.optInt("sex", 0)));
                    // avatar arrives as a path relative to REQUEST_URL and is stored as a full
                    // URL.
                    global.setUserPortrait(Const.REQUEST_URL + jData.optString("avatar"));
                    global.setToken(jData.optString("token"));
                    global.setLogin(true);
                    global.setToLogout(false);
                    global.setFromLogin(true);
                    // The event is posted before the home screen starts, so listeners see the
                    // login state already saved in Global.
                    eventBus.post(new UpdateTypeModel(false, UpdateType.USER_LOGIN));
                    Intent intent = new Intent(mContext, MainActivity.class);
                    // NEW_TASK with CLEAR_TASK removes every existing activity, so Back from home
                    // cannot return to the login screens.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    toLeftAnim(mContext, intent, true);
                } else if (!TextUtils.isEmpty(msg)) {
                    global.getToast().setText(msg);
                    global.getToast().show();
                }
            }
        }).doWork();
    }

    /**
     * Opens the coin mall page at url (from dui8_login); without a url the reason goes to the
     * event bus as a message.
     */
    public static void exchange(String url, Context mContext, EventBus eventBus) {
        // An empty or null url posts the message string instead of opening a page.
        if (TextUtils.isEmpty(url)) {
            eventBus.post("金币商城地址获取失败，请重试");
            return;
        }
        Intent intent = new Intent(mContext, HtmlNormalActivity.class);
        intent.putExtra("title", "金币商城");
        intent.putExtra("url", url);
        toLeftAnim(mContext, intent, false);
    }

    /**
     * Sets the IM user-info provider: the user and the contacts in global.msgFriends().
     */
    public static void setFriendProvider(final Global global) {
        // The second argument true lets the IM library cache the info this provider returns.
        RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
            @Override
            public UserInfo getUserInfo(String userId) {
                // The logged-in user is answered from Global rather than from the friend map.
                if (userId.equals(global.getUserId())) {
                    return new UserInfo(userId, global.getUserName(), Uri.parse(global.getUserPortrait()));
                }
                FriendModel friend = global.msgFriends().get(userId);
                // Unknown ids yield null, so the IM library shows no name or portrait for them.
                return friend == null ? null : new UserInfo(userId, friend.nickname, Uri.parse(friend.icon_url));
            }
        }, true);
    }

    // ----------------------------[JSON]----------------------------------

    /**
     * Parses each object of the array in order (a null array is empty).
     *
     * @return has_more: whether the page was full
     */
    public static boolean JSonArray(JSONArray jArray, int records_of_page, JsonInterface jsonInterface) {
        // A null array parses nothing and reports no further page.
        if (jArray == null) {
            return false;
        }
        for (int i = 0; i < jArray.length(); i++) {
            // Entries that are not objects are skipped, but i still advances, so parse may see
            // gaps in the indices.
            JSONObject jData = jArray.optJSONObject(i);
            if (jData != null) {
                jsonInterface.parse(jData, i);
            }
        }
        // A full page means more may follow: 20 rows with records_of_page 20 gives true, 19 gives
        // false.
        return jArray.length() >= records_of_page;
    }

    /**
     * Like JSonArray, but from the last object to the first, passing the original index.
     */
    public static boolean JSonArrayReverse(JSONArray jArray, int records_of_page, JsonInterface jsonInterface) {
        if (jArray == null) {
            return false;
        }
        // Iterates from length-1 down to 0; parse still receives each row's position in the array,
        // not its order of arrival.
        for (int i = jArray.length() - 1; i >= 0; i--) {
            JSONObject jData = jArray.optJSONObject(i);
            if (jData != null) {
                jsonInterface.parse(jData, i);
            }
        }
        return jArray.length() >= records_of_page;
    }

    /**
     * Daily step rows (newest first, keys id/count/updatetime/daytime) widened to whole weeks
     * Monday–Sunday: every day from the Sunday of the newest row's week back to the Monday of the
     * oldest row's week is parsed, newest first, with count 0 for a day without a row.
     *
     * @return has_more: whether the page was full
     */
    public static boolean JSonArrayWeek(JSONArray jArray, int records_of_page, JsonInterface jsonInterface) {
        // An empty array returns false without calling parse.
        if (jArray == null || jArray.length() == 0) {
            return false;
        }
        // One SimpleDateFormat serves both parsing daytime and formatting map keys, so both use
        // the same yyyy-MM-dd text.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        Map<String, JSONObject> days = new HashMap<>();
        // These track the extreme days seen; they start at the opposite limits so the first row
        // sets both.
        long newest = Long.MIN_VALUE, oldest = Long.MAX_VALUE;
        for (int i = 0; i < jArray.length(); i++) {
            JSONObject jData = jArray.optJSONObject(i);
            if (jData == null) {
                continue;
            }
            // updatetime is in seconds; it is only the fallback when daytime does not parse.
            long time = jData.optLong("updatetime") * 1000;
            String day = jData.optString("daytime");
            // A parsed daytime gives local midnight of that day; an empty or malformed daytime
            // throws and goes to the catch.
            try {
                time = format.parse(day).getTime();
            } catch (Exception e) {
                // The fallback rebuilds the day key from updatetime, so a row with only updatetime
                // still lands on its date.
                day = format.format(new Date(time));
            }
            // Two rows for the same day keep the later one in array order.
            days.put(day, jData);
            newest = Math.max(newest, time);
            oldest = Math.min(oldest, time);
        }
        // Only reached when every entry was a non-object.
        if (days.isEmpty()) {
            return false;
        }
        // end starts on the Sunday of the newest row's week: weekStart gives its Monday, and 6
        // more days reach Sunday.
        Calendar end = weekStart(newest);
        end.add(Calendar.DAY_OF_MONTH, 6);
        // Example: newest row on a Wednesday and oldest on the Tuesday of the week before; start
        // is that earlier Monday, and the loop below runs 14 days from the later Sunday back to
        // it, giving indices 0 to 13.
        Calendar start = weekStart(oldest);
        int index = 0;
        // Inclusive of start, so the oldest week's Monday is parsed last.
        while (!end.before(start)) {
            String day = format.format(end.getTime());
            JSONObject jData = days.get(day);
            // Days without a row get a placeholder with count 0, so the consumer always sees seven
            // rows per week.
            if (jData == null) {
                jData = new JSONObject();
                try {
                    // The placeholder's updatetime is noon of that day in seconds, matching the
                    // units of real rows.
                    jData.put("id", 0).put("count", 0).put("daytime", day)
                            .put("updatetime", (end.getTimeInMillis() + 12 * 3600 * 1000L) / 1000);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // index counts emitted days, not array positions, so it runs 0, 1, 2 from the newest
            // Sunday backwards.
            jsonInterface.parse(jData, index++);
            end.add(Calendar.DAY_OF_MONTH, -1);
        }
        // has_more is judged on the raw row count, not on the number of days emitted.
        return jArray.length() >= records_of_page;
    }

    /** Midnight of the Monday of the week holding time. */
    private static Calendar weekStart(long time) {
        // Uses the device's default time zone and calendar.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // DAY_OF_WEEK is 1 for Sunday up to 7 for Saturday; (d + 5) % 7 gives days since Monday:
        // Monday 2 → 0, Tuesday 3 → 1, Sunday 1 → 6.
        int offset = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        calendar.add(Calendar.DAY_OF_MONTH, -offset);
        return calendar;
    }

    // ----------------------------[列表]----------------------------------

    /**
     * Paged list: pull both ways, a gap between rows, empty view view_no_data.
     */
    public static void initListView(PullToRefreshListView refresh_list, int screen_width, Context mContext) {
        // BOTH enables pull-down refresh and pull-up loading of the next page.
        refresh_list.setMode(PullToRefreshBase.Mode.BOTH);
        ListView listView = refresh_list.getRefreshableView();
        listView.setDivider(new ColorDrawable(Color.TRANSPARENT));
        // The gap scales with the screen: width 1080 gives a 20 px gap.
        listView.setDividerHeight(screen_width / 54);
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        refresh_list.setEmptyView(emptyView(mContext, R.layout.view_no_data, R.string.current_no_data));
    }

    /**
     * Guess/dojo list: pull both ways, rows without gaps (they carry their own date headers).
     */
    public static void initListViewGuess(PullToRefreshListView refresh_list, int screen_width, Context mContext) {
        refresh_list.setMode(PullToRefreshBase.Mode.BOTH);
        ListView listView = refresh_list.getRefreshableView();
        // No divider at all, so rows touch.
        listView.setDivider(null);
        listView.setDividerHeight(0);
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        refresh_list.setEmptyView(emptyView(mContext, R.layout.view_no_data, R.string.current_no_data));
    }

    public static void initFriendRankListView(PullToRefreshListView refresh_list, Context mContext) {
        refresh_list.setMode(PullToRefreshBase.Mode.BOTH);
        refresh_list.getRefreshableView().setSelector(new ColorDrawable(Color.TRANSPARENT));
        // Friend ranking keeps the list's default divider and uses its own empty view and text.
        refresh_list.setEmptyView(emptyView(mContext, R.layout.view_friend_rank_no_data, R.string.no_friend_rank));
    }

    /**
     * Friend list (a plain ListView): the empty view view_friend_no_data is added beside it.
     */
    public static void initFriendListView(ListView listView, Context mContext) {
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        View empty = emptyView(mContext, R.layout.view_friend_no_data, R.string.no_friend_list);
        // A plain ListView has no built-in slot for an empty view, so it is inserted into the
        // list's parent right after the list.
        ViewGroup parent = (ViewGroup) listView.getParent();
        if (parent != null) {
            // Where the empty view ends up on screen depends on the parent's layout type; it is
            // only added, not positioned.
            parent.addView(empty, parent.indexOfChild(listView) + 1,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Skipped when the list is not yet attached to a parent, in which case no empty view
            // is set.
            listView.setEmptyView(empty);
        }
    }

    /**
     * The empty view: its tv_no_data (if any) shows text, its tv_invite (if any) opens the add
     * friends screen.
     */
    private static View emptyView(final Context mContext, int layout, int text) {
        // Inflated with no parent, so the layout's root LayoutParams are dropped and the caller
        // decides its size.
        View view = LayoutInflater.from(mContext).inflate(layout, null);
        TextView tv_no_data = view.findViewById(R.id.tv_no_data);
        if (tv_no_data != null) {
            tv_no_data.setText(text);
        }
        // Only layouts that contain tv_invite get the link to AddFriendActivity; the others just
        // show text.
        View tv_invite = view.findViewById(R.id.tv_invite);
        if (tv_invite != null) {
            tv_invite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toLeftAnim(mContext, new Intent(mContext, AddFriendActivity.class), false);
                }
            });
        }
        return view;
    }

    /**
     * Tabs over a pager: the underline line (lineWidth wide) follows the scroll, only the current
     * tab is selected, and indexInteface hears every page change with the tab's text.
     */
    public static void addChangeListener(ViewPager viewPager, final IndexInteface indexInteface, final LinearLayout line,
                                         final int lineWidth, final View[] tabs) {
        // The underline is resized to one tab's width before its first placement.
        ViewGroup.LayoutParams params = line.getLayoutParams();
        params.width = lineWidth;
        line.setLayoutParams(params);
        // Places the line under the current page at once, before any scroll happens.
        line.setTranslationX(viewPager.getCurrentItem() * lineWidth);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Tracks the finger: with lineWidth 360, half way from page 1 to page 2 gives (1 +
                // 0.5) × 360 = 540 px.
                line.setTranslationX((position + positionOffset) * lineWidth);
            }

            @Override
            public void onPageSelected(int position) {
                // Selection changes only here, so the initial tab's selected state is whatever the
                // caller set.
                selectTab(position, indexInteface, tabs);
            }
        });
    }

    /**
     * Tabs over a pager without an underline.
     */
    public static void addChangeListener(ViewPager viewPager, final IndexInteface indexInteface, final TextView... tabs) {
        // The varargs TextView array is passed to selectTab as a View array.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position, indexInteface, tabs);
            }
        });
    }

    /**
     * Exactly one tab ends up selected, the one at position; every other tab is deselected.
     */
    private static void selectTab(int position, IndexInteface indexInteface, View[] tabs) {
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == position);
        }
        // A position past the end of tabs gives no tab and a null text.
        View tab = position < tabs.length ? tabs[position] : null;
        // Tabs that are not TextViews also report null text, though their position still reaches
        // the callback.
        indexInteface.callBack(position, tab instanceof TextView ? ((TextView) tab).getText().toString() : null);
    }

    // ----------------------------[布局参数]----------------------------------

    /** height = screen_width * rate. */
    public static ViewGroup.LayoutParams getParamL_H(View view, int screen_width, double rate) {
        // Changes the view's own LayoutParams object in place and returns it.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // The cast truncates: width 1080 and rate 0.333 give 359.
        params.height = (int) (screen_width * rate);
        return params;
    }

    /** width = screen_width * widthRate, height = width * heightRate. */
    public static ViewGroup.LayoutParams getParamL_WH(View view, int screen_width, double widthRate, double heightRate) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = (int) (screen_width * widthRate);
        // Height follows the truncated width: 1080 × 0.3 = 324 wide, then 324 × 1.5 = 486 high.
        params.height = (int) (params.width * heightRate);
        return params;
    }

    /**
     * Same result as getParamL_WH.
     */
    public static ViewGroup.LayoutParams getParamR_WH(View view, int screen_width, double widthRate, double heightRate) {
        return getParamL_WH(view, screen_width, widthRate, heightRate);
    }

    /** As getParamR_WH, plus topMargin = screen_width * topRate. */
    public static ViewGroup.LayoutParams getParamR_WHT(View view, int screen_width, double widthRate, double heightRate,
                                                       double topRate) {
        // The view's params must be MarginLayoutParams, or the cast throws.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getParamL_WH(view, screen_width, widthRate,
                heightRate);
        params.topMargin = (int) (screen_width * topRate);
        return params;
    }

    /**
     * Same result as getParamL_H.
     */
    public static ViewGroup.LayoutParams getParamR_H(View view, int screen_width, double rate) {
        return getParamL_H(view, screen_width, rate);
    }

    /** height = px. */
    public static ViewGroup.LayoutParams getParamR_H(View view, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = height;
        return params;
    }

    /** bottomMargin = px. */
    public static ViewGroup.LayoutParams getParamR_B(View view, int bottomMargin) {
        // Requires MarginLayoutParams, or the cast throws; the value is raw pixels, not dp.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.bottomMargin = bottomMargin;
        return params;
    }

    /**
     * height = width * rate; the width is the view's own, or the screen width less the margins when
     * it matches its parent.
     */
    public static ViewGroup.LayoutParams getParamF_H(View view, double rate) {
        // Reads the view's current params; only height is changed.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        int width = params.width;
        // Any non-positive width means no fixed size: MATCH_PARENT (-1), WRAP_CONTENT (-2) or 0
        // all take the screen-based path.
        if (width <= 0) {
            // The stored screen_width preference wins; the display metrics are only the default
            // when it was never saved.
            width = SharePreManager.getInt("screen_width", view.getResources().getDisplayMetrics().widthPixels);
            if (params instanceof ViewGroup.MarginLayoutParams) {
                // Example: 1080 wide with margins 20 and 20 gives 1040, and rate 0.5 makes the
                // height 520.
                width -= ((ViewGroup.MarginLayoutParams) params).leftMargin + ((ViewGroup.MarginLayoutParams) params).rightMargin;
            }
        }
        params.height = (int) (width * rate);
        return params;
    }

    // ----------------------------[图片]----------------------------------

    private static DisplayImageOptions.Builder options(int defaultImage) {
        // RGB_565 uses half the memory of ARGB_8888 but has no alpha; EXIF orientation is applied
        // when decoding.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565);
        // 0 means no placeholder: nothing is shown while loading, for an empty URI or on failure.
        if (defaultImage != 0) {
            builder.showImageOnLoading(defaultImage).showImageForEmptyUri(defaultImage).showImageOnFail(defaultImage);
        }
        return builder;
    }

    public static DisplayImageOptions getDefaultOption() {
        // Each call builds a new options object with img_default as placeholder.
        return options(R.drawable.img_default).build();
    }

    public static DisplayImageOptions getTeamIconOption() {
        // No placeholder images at all.
        return options(0).build();
    }

    public static DisplayImageOptions getImgMenuOption() {
        return options(R.drawable.system_menu).build();
    }

    public static DisplayImageOptions getTeamNameBg() {
        return options(R.drawable.team_name_bg).build();
    }

    public static DisplayImageOptions getBigImgOption() {
        // The later bitmapConfig replaces the builder's RGB_565, and EXACTLY scales the decoded
        // image to the target size.
        return options(R.drawable.img_default).imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.ARGB_8888).build();
    }

    /**
     * Round portrait with the default portrait while loading or on failure. size is the view size
     * in px (0 = unknown); the circle fits any size.
     */
    public static DisplayImageOptions getRoundPortrait(Context mContext, int size) {
        // ARGB_8888 keeps the alpha needed outside the circle, which RGB_565 cannot store.
        return options(R.drawable.portrait_default).bitmapConfig(Bitmap.Config.ARGB_8888)
                .displayer(new CircleBitmapDisplayer()).build();
    }

    /**
     * A round grey copy of the bitmap, size px square.
     */
    public static Bitmap toGrayscale(Bitmap bitmap, int size) {
        // The output is a new square bitmap; the source bitmap is only read.
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(0);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        // Scaling by the shorter side makes the image cover the square: a 200×300 bitmap at size
        // 100 gives scale 0.5, drawn 100×150.
        float scale = (float) size / Math.min(bitmap.getWidth(), bitmap.getHeight());
        matrix.setScale(scale, scale);
        // The shader is anchored at the top-left, so for non-square sources the top or left part
        // fills the circle and the rest is clamped away.
        shader.setLocalMatrix(matrix);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);
        // Saturation 0 turns every colour grey while alpha is kept.
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        // A circle centred in the square with radius size / 2; pixels outside it stay transparent.
        new Canvas(output).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return output;
    }

    // ----------------------------[日期与文字]----------------------------------

    private static String format(String pattern, long time) {
        // A new formatter per call, since SimpleDateFormat is not thread-safe; the device's
        // default time zone applies.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }

    /** Countdown "HH:mm:ss"; hours may exceed 24, a past time gives "00:00:00". */
    public static String getTimeDiff(long ms) {
        // Negative input is clamped to 0; the millisecond remainder is dropped.
        long seconds = Math.max(ms, 0) / 1000;
        // Example: 90061000 ms is 90061 s, giving 25:01:01.
        return String.format(Locale.CHINA, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /** "HH:mm". */
    public static String getTimeStr(long time) {
        return format("HH:mm", time);
    }

    /** "HH:mm". */
    public static String getTimeStrShort(long time) {
        // Same output as getTimeStr.
        return format("HH:mm", time);
    }

    /** "yyyy-MM-dd", the date format of the server. */
    public static String getDateStr(long time) {
        return format("yyyy-MM-dd", time);
    }

    /** "HH:mm-HH:mm" within one day, else "M月d日 HH:mm-M月d日 HH:mm". */
    public static String getDateStr(long start, long end) {
        // Compares calendar days in the device time zone, not a 24-hour span.
        if (getDateStr(start).equals(getDateStr(end))) {
            return getTimeStr(start) + "-" + getTimeStr(end);
        }
        return format("M月d日 HH:mm", start) + "-" + format("M月d日 HH:mm", end);
    }

    /** [year "yyyy", date "MM-dd"]. */
    public static String[] getDateStrArrays(long time) {
        // Two parts so a view can show the year and the date on separate lines.
        return new String[]{format("yyyy", time), format("MM-dd", time)};
    }

    /** "yyyy-MM-dd HH:mm". */
    public static String getDateStrMinutes(long time) {
        return format("yyyy-MM-dd HH:mm", time);
    }

    /** "M月d日 HH:mm". */
    public static String getDateCnShortStr(long time) {
        return format("M月d日 HH:mm", time);
    }

    /** "yyyy年M月d日". */
    public static String getDateCnStr(long time) {
        return format("yyyy年M月d日", time);
    }

    /** "M月d日". */
    public static String getDateMonthDayCnStr(long time) {
        return format("M月d日", time);
    }

    /** "MM/dd". */
    public static String getDateMonthDayEnStr(long time) {
        return format("MM/dd", time);
    }

    /**
     * True when time falls on the device's current calendar day.
     */
    public static boolean isToday(long time) {
        return getDateStr(time).equals(getDateStr(System.currentTimeMillis()));
    }

    /** A chart value as a whole number. */
    public static String formate(float value) {
        // Math.round rounds half up: 2.5 gives 3 and -2.5 gives -2.
        return String.valueOf(Math.round(value));
    }

    /**
     * text with each part coloured: from the first place part.text occurs, part.value characters.
     */
    public static CharSequence getStringSpan(String text, Context mContext, int colorRes, TextValueObj... parts) {
        SpannableString span = new SpannableString(text);
        int color = mContext.getResources().getColor(colorRes);
        for (TextValueObj part : parts) {
            // Only the first occurrence counts; an empty or null part.text is skipped.
            int start = TextUtils.isEmpty(part.text) ? -1 : text.indexOf(part.text);
            if (start >= 0) {
                // The span end is clipped to the text: in "Steps 1234 today", part.text "1234"
                // with value 4 colours characters 6 to 10, and a value of 99 would stop at the end
                // of the text.
                span.setSpan(new ForegroundColorSpan(color), start, Math.min(start + part.value, text.length()),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return span;
    }

    // ----------------------------[系统]----------------------------------

    public static int getStatusBarHeight(Context mContext) {
        // Looks up the system's status_bar_height dimension by name; 0 when the platform does not
        // define it.
        int id = mContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? mContext.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * Status bar of the activity (or, with activity null, of the dialog): tinted with colorRes when
     * given; otherwise transparent with the content drawn beneath it when whiteFont, else white.
     * Without whiteFont the bar's icons are dark.
     */
    public static void statusBarColor(Activity activity, Dialog dialog, boolean whiteFont, int colorRes) {
        // Either activity or dialog must be non-null; activity is used when both are given.
        Window window = activity != null ? activity.getWindow() : dialog.getWindow();
        // Status-bar colouring needs Lollipop; earlier systems are left unchanged.
        if (window == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Context context = activity != null ? activity : dialog.getContext();
        // setStatusBarColor takes effect only once the translucent flag is cleared and system bar
        // backgrounds are drawn by the window.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        int flags = 0;
        // A colour resource takes precedence over whiteFont, and the content stays below the bar.
        if (colorRes != 0) {
            window.setStatusBarColor(context.getResources().getColor(colorRes));
        } else if (whiteFont || activity == null) {
            flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            window.setStatusBarColor(Color.WHITE);
        }
        // Dark icons need Marshmallow; on Lollipop the icons stay light.
        if (!whiteFont && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        // setSystemUiVisibility replaces every earlier flag on the decor view, not only the ones
        // set here.
        window.getDecorView().setSystemUiVisibility(flags);
    }

    /**
     * Ongoing step notification (view_notification) while logged in with the status-bar switch on:
     * a tap opens the app (ACTION_CLICK_NOTIFICATION_ITEM), notification_img opens the settings
     * (ACTION_CLICK_NOTIFICATION_SETTING).
     */
    public static void stepNotification(Context mContext, int stepCount) {
        Global global = Global.getInstance(mContext);
        // Returns without cancelling, so a notification already shown stays until hideStepNotice.
        if (!global.isLogin() || !global.isStayInStatusBar()) {
            return;
        }
        // The layout must hold notification_title, notification_text, notification_img and
        // notification_large_icon.
        RemoteViews views = new RemoteViews(mContext.getPackageName(), R.layout.view_notification);
        views.setTextViewText(R.id.notification_title, mContext.getString(R.string.notification_content_args,
                String.valueOf(stepCount)));
        views.setTextViewText(R.id.notification_text, mContext.getString(R.string.notification_subtitle));
        views.setOnClickPendingIntent(R.id.notification_img, noticeIntent(mContext, "ACTION_CLICK_NOTIFICATION_SETTING"));
        // One PendingIntent serves both the large icon and the whole notification, so both open
        // the app the same way.
        PendingIntent itemIntent = noticeIntent(mContext, "ACTION_CLICK_NOTIFICATION_ITEM");
        views.setOnClickPendingIntent(R.id.notification_large_icon, itemIntent);
        // Recreating a channel with an existing id keeps the channel already registered; ongoing
        // blocks swiping it away, and only the first post alerts.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext,
                channel(mContext, STEP_CHANNEL_ID, NotificationManager.IMPORTANCE_LOW))
                .setSmallIcon(R.drawable.notice_icon).setContent(views).setContentIntent(itemIntent)
                .setOngoing(true).setOnlyAlertOnce(true);
        // Reusing the same id updates the shown step count instead of adding a new notification.
        notificationManager(mContext).notify(STEP_NOTICE_ID, builder.build());
    }

    public static void hideStepNotice(Context mContext) {
        // Cancels by the shared id, whether or not a notification is shown.
        notificationManager(mContext).cancel(STEP_NOTICE_ID);
    }

    /**
     * A broadcast to this app for the action name after ACTION_PREFIX.
     */
    static PendingIntent noticeIntent(Context mContext, String action) {
        Intent intent = new Intent(ACTION_PREFIX + action).setPackage(mContext.getPackageName());
        // FLAG_UPDATE_CURRENT refreshes any existing PendingIntent for the same intent;
        // FLAG_IMMUTABLE exists only from Marshmallow.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        // The request code comes from the action name, so each action keeps its own PendingIntent.
        return PendingIntent.getBroadcast(mContext, action.hashCode(), intent, flags);
    }

    /** Creates the channel on API 26+; returns its id. */
    static String channel(Context mContext, String id, int importance) {
        // Channels exist only from API 26; earlier systems just get the id back, which the compat
        // builder accepts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager(mContext).createNotificationChannel(
                    new NotificationChannel(id, mContext.getString(R.string.app_name), importance));
        }
        return id;
    }

    static NotificationManager notificationManager(Context mContext) {
        return (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Closes the notification shade (best effort: not every system lets an app do it).
     */
    public static void collapseStatusBar(Context mContext) {
        try {
            Object service = mContext.getSystemService("statusbar");
            // The statusbar service and its collapsePanels method are not public API, so they are
            // found by reflection; a null service or a missing method ends in the catch.
            service.getClass().getMethod("collapsePanels").invoke(service);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getVersionName(Context mContext) {
        try {
            return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An empty string when the package cannot be found.
            return "";
        }
    }

    /**
     * Shared by every caller across all screens; isFastClick both reads and updates them.
     */
    private static long lastClickTime;
    private static int lastClickId;

    /**
     * True when the same view was tapped less than 800 ms ago.
     */
    public static boolean isFastClick(View view) {
        long now = System.currentTimeMillis();
        // Only repeats on the same view id count: a tap at 1000 ms then again at 1500 ms is fast,
        // while tapping another view in between is not.
        boolean fast = view.getId() == lastClickId && now - lastClickTime < 800;
        // The time is updated even for fast taps, so tapping every 500 ms stays fast for as long
        // as it continues.
        lastClickTime = now;
        lastClickId = view.getId();
        return fast;
    }

    public static void hidenSoftInput(Context mContext, EditText editText) {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is closed through the edit text's window token; with no input service
        // nothing happens.
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }
}
