/*
 * Sets up the process-wide services when the application starts, then keeps them in step with
 * events posted on the default EventBus. onCreate runs the setup steps in a fixed order: the event
 * subscription first, then Global and SharePreManager, which the later steps use. After that come
 * the screen values and WeChat registration, the image loader, storage paths, the step services,
 * the location client and finally the chat connection. A chat token, whether cached or freshly
 * fetched, leads to a connect; a successful connect fills Global's friend map from two requests.
 * Location results are stored in preferences, and the client stops itself once it accepts a fix.
 */
package com.rallerel.microstep.base;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.rallerel.microstep.enums.GenderType;
import com.rallerel.microstep.enums.UpdateType;
import com.rallerel.microstep.inteface.JsonInterface;
import com.rallerel.microstep.inteface.TRequestCallBack;
import com.rallerel.microstep.main.mine.model.FriendModel;
import com.rallerel.microstep.model.UpdateTypeModel;
import com.rallerel.microstep.readwrite.Global;
import com.rallerel.microstep.readwrite.SDCardUtils;
import com.rallerel.microstep.readwrite.SharePreManager;
import com.rallerel.microstep.sysService.StepService;
import com.rallerel.microstep.sysService.SystemStepService;
import com.rallerel.microstep.util.Const;
import com.rallerel.microstep.util.RongCloudEvent;
import com.rallerel.microstep.util.Utils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers itself with the default EventBus in onCreate and unregisters in onTerminate, so
 * UpdateTypeModel posts from anywhere in the process reach onEvent in between.
 */
public class MicroStepApp extends Application {

    private EventBus eventBus;
    private Global global;

    /**
     * Counts the results received since the location client was last started. Only the RELOCATION
     * event resets it to 0, and the listener reads it to decide when to accept a fix that has no
     * city.
     */
    private int location_times;
    private LocationClient client = null;
    /**
     * Built lazily by getDefaultLocationClientOption and reused on every later call.
     */
    private LocationClientOption mOption;

    @Override
    public void onCreate() {
        eventBus = EventBus.getDefault();
        eventBus.register(this);
        // Global and SharePreManager have to exist before the init calls below, since those steps
        // read or store values through them.
        global = Global.getInstance(this);
        SharePreManager.init(this);
        initScreenSize();
        initImgLoader();
        SDCardUtils.initPath(this);
        initStepService();
        initLocation();
        initRongCloud();
        super.onCreate();
    }

    //从缓存初始化融云服务
    private void initRongCloud() {
        // A token cached from an earlier run lets the client connect without first fetching one.
        // Otherwise, if the app's own login token exists, the chat token is fetched and the
        // connect happens in rongYunRequestCallBack. With neither token nothing happens until a
        // USER_LOGIN event.
        if (!TextUtils.isEmpty(global.yunToken())) {//缓存中有融云token则初始化融云
            // Application.onCreate runs once in every process of the app, so the chat SDK starts
            // only in the main process, whose name equals the package name, or in the
            // "io.rong.push" process. A null result from getCurProcessName makes both comparisons
            // false.
            if (getApplicationInfo().packageName.equals(getCurProcessName(getApplicationContext())) ||
                    "io.rong.push".equals(getCurProcessName(getApplicationContext()))) {
                RongIM.init(this);
                RongIM.connect(global.yunToken(), connectCallback);
                Log.i("AAA", "若融云的token不为空，连接融云");
                RongCloudEvent.init(this, eventBus);
            }
        } else if (!TextUtils.isEmpty(global.getToken())) {
            //若融云的token为空 ,若我的token不为空，获取融云的token
            new AsyncRequest(this, Const.BASE_URL + "get_rqtoken", new HashMap<String, Object>(), null,
                    rongYunRequestCallBack).doWork();
        }
    }

    private void initLocation() {
        //在使用SDK各组件之前初始化context信息，传入ApplicationContext
        SDKInitializer.initialize(getApplicationContext());
        client = new LocationClient(getApplicationContext());
        client.setLocOption(getDefaultLocationClientOption());
        client.registerLocationListener(locationListener);
        // The client is configured and given its listener in every case, but it is started here
        // only when fine location permission is held. Otherwise a later RELOCATION event is what
        // calls start.
        if (checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            client.start();
        }
    }

    private void initScreenSize() {
        DisplayMetrics curMetrics = getResources().getDisplayMetrics();
        // Screen width, height and status bar height are stored in pixels under fixed preference
        // keys.
        SharePreManager.setInt("screen_width", curMetrics.widthPixels);
        SharePreManager.setInt("screen_height", curMetrics.heightPixels);
        SharePreManager.setInt("status_bar_height", Utils.getStatusBarHeight(this));

        //微信注册
        IWXAPI api = WXAPIFactory.createWXAPI(this, Const.WECHAT_APP_ID, true);
        api.registerApp(Const.WECHAT_APP_ID);
        global.setWxapi(api);
        // A uuid is generated only when none is stored, so later launches reuse the same value.
        if (TextUtils.isEmpty(SharePreManager.getString("uuid", ""))) {
            SharePreManager.setString("uuid", UUID.randomUUID().toString());
        }
    }

    //启动步数服务
    private void initStepService() {
        //判断是否有系统计步功能
        PackageManager packageManager = getPackageManager();
        // Both the step counter and the step detector features must be present; if either is
        // missing, the device counts as having no system step support.
        boolean supportSystemStepCouter = packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_STEP_COUNTER) &&
                packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_STEP_DETECTOR);
        // needCallback is true exactly when system step support is missing, which is the case
        // where only StepService runs.
        global.setNeedCallback(!supportSystemStepCouter);
        if (supportSystemStepCouter) {
            startService(new Intent(this, SystemStepService.class));
        }
        // StepService starts in every case, and SystemStepService also runs when both sensors
        // exist.
        startService(new Intent(this, StepService.class));
    }

    //初始化图片加载器
    private void initImgLoader() {
        // The disk cache holds up to 100 * 1024 * 1024 = 104,857,600 bytes, and its file names
        // come from an MD5 hash. LIFO order loads the most recently queued image first, and only
        // one size of each image is kept in memory.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .threadPriority(Thread.NORM_PRIORITY)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(100 * 1024 * 1024)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        ImageLoader.getInstance().init(config);
    }

    //拿到系统的进程名
    public static String getCurProcessName(Context context) {
        // Finds this process among the running app processes by matching its pid, and returns null
        // when no entry matches.
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

    @Subscribe
    public void onEvent(UpdateTypeModel typeModel) {
        // Four update types are handled here; any other type falls through the switch and is
        // ignored.
        switch (typeModel.updateType) {
            case REQUEST_RE_QUERY_USER_INFO:
                // The flag is stored before the request is sent so that requestCallBack can read
                // it when the answer arrives.
                needNotice = typeModel.showLoading; //保存启动通知标识
                new AsyncRequest(this, Const.BASE_URL + "info", new HashMap<String, Object>(), null, requestCallBack).doWork();
                break;
            case RONG_RECONNECT:
                // Reconnecting reuses connectCallback, so a successful reconnect reloads the
                // friend map just as the first connect does.
                RongIM.getInstance().getRongIMClient().reconnect(connectCallback);
                Log.i("AAA", "用户重新登录，连接融云");
                break;
            case USER_LOGIN:
                // A new login needs a new chat token; the connect then follows in
                // rongYunRequestCallBack.
                new AsyncRequest(this, Const.BASE_URL + "get_rqtoken", new HashMap<String, Object>(), null,
                        rongYunRequestCallBack).doWork();
                break;
            case RELOCATION:
                // Resetting the counter gives the new run the same five-result grace period for a
                // missing city.
                location_times = 0;
                client.start();
                break;
        }
    }

    @Override
    public void onTerminate() {
        eventBus.unregister(this);
        super.onTerminate();
    }


    //是否显示步数通知
    private boolean needNotice = false;
    /**
     * Handles the "info" response. It copies the profile fields into Global, may refresh the step
     * notification, and then posts QUERY_USER_INFO_SUCCESS so that subscribers know Global has
     * been updated.
     */
    private TRequestCallBack requestCallBack = new TRequestCallBack() {
        @Override
        public void callBack(JSONObject jData, JSONArray jArray, String msg, boolean isSuccess) {
            if (isSuccess) {
                //用户信息
                global.setUserName(jData.optString("nickname"));
                // A missing "sex" field is read as 0 before it is mapped to a gender.
                global.setUserGenderType(GenderType.getType(jData.optInt("sex", 0)));
                global.setUserPortrait(Const.REQUEST_URL + jData.optString("avatar"));

                global.setUserRank(jData.optInt("rank"));
                global.setRemainCoinCount(jData.optInt("gold"));
                global.setRemainGuessCount(jData.optInt("compare_count"));

                //从登录页面跳转过来, 显示通知
                if (global.fromLogin() || needNotice) {
                    // The server's walk_count replaces the local step count only in the login or
                    // notice case. fromLogin is then cleared, so the next query shows no
                    // notification unless needNotice is set.
                    global.setTodayStepCount(jData.optInt("walk_count"));
                    Utils.stepNotification(MicroStepApp.this, global.getTodayStepCount());
                    global.setFromLogin(false);
                }

                //清除进度
                if (jData.optInt("clear") == 1) {
                    // This reset runs after the notification. So when a flag is set and clear is
                    // 1, the notification shows the server count while Global ends at 0.
                    global.setTodayStepCount(0);
                }
                //通知用户信息查询成功
                eventBus.post(new UpdateTypeModel(false, UpdateType.QUERY_USER_INFO_SUCCESS));
            } else {
                Log.e("EEE", msg);
            }
        }
    };

    private TRequestCallBack rongYunRequestCallBack = new TRequestCallBack() {
        @Override
        public void callBack(JSONObject jData, JSONArray jArray, String msg, boolean isSuccess) {
            if (isSuccess) {
                // The token is stored before connecting, so the next launch takes the cached path
                // in initRongCloud; the same process check as there applies here.
                global.setYunToken(jData.optString("token"));
                if (getApplicationInfo().packageName.equals(getCurProcessName(getApplicationContext())) ||
                        "io.rong.push".equals(getCurProcessName(getApplicationContext()))) {
                    RongIM.init(MicroStepApp.this);
                    RongIM.connect(global.yunToken(), connectCallback);
                    Log.i("AAA", "融云token获取成功，连接融云");
                    RongCloudEvent.init(MicroStepApp.this, eventBus);
                }
            }
        }
    };

    /**
     * 融云
     */
    private RongIMClient.ConnectCallback connectCallback = new RongIMClient.ConnectCallback() {
        @Override
        public void onTokenIncorrect() {

        }

        @Override
        public void onSuccess(String userid) {
            Log.i("AAA", "融云服务连接成功");
            // The map is emptied and then refilled by two independent requests; both key by
            // userid, so whichever answer comes later replaces an entry with the same id, and a
            // friend's entry keeps its friend flag.
            global.msgFriends().clear();
            // When RongCloudEvent has no instance, listener setup is skipped, but the friend and
            // avatar requests still run.
            if (RongCloudEvent.getInstance() != null) {
                RongCloudEvent.getInstance().initListener();
            }
            //好友列表
            HashMap<String, Object> params = new HashMap<>();
            params.put("status", 2);
            new AsyncRequest(MicroStepApp.this, Const.BASE_URL + "get_friend", params, null,
                    myFriendRequestCallBack).doWork();

            //同步最近联系人头像
            StringBuilder idsStr = new StringBuilder();
            // With no conversations the method returns here, so only the friend-list request is
            // sent.
            List<Conversation> list = RongIM.getInstance().getRongIMClient().getConversationList();
            if (list == null || list.size() == 0) {
                return;
            }
            // Collects every conversation participant other than the current user, each followed
            // by a comma, and ends with the user's own id; repeated ids are not removed. For
            // example, user 7 with conversations 7→9 and 12→7 gives "9,12,7".
            for (Conversation conversation : list) {
                if (!conversation.getSenderUserId().equals(global.getUserId())) {
                    idsStr.append(conversation.getSenderUserId()).append(",");
                }
                if (!conversation.getTargetId().equals(global.getUserId())) {
                    idsStr.append(conversation.getTargetId()).append(",");
                }
            }
            idsStr.append(global.getUserId());
            // The same params map is reused, so this request sends status 2 along with userid.
            params.put("userid", idsStr.toString());
            new AsyncRequest(MicroStepApp.this, Const.BASE_URL + "get_avatar", params, null,
                    rongUserInfoTRequestCallBack).doWork();
        }

        @Override
        public void onError(RongIMClient.ErrorCode errorcode) {

        }
    };

    //获取最近联系人头像
    private TRequestCallBack rongUserInfoTRequestCallBack = new TRequestCallBack() {
        @Override
        public void callBack(JSONObject jData, JSONArray jArray, String msg, boolean isSuccess) {
            if (isSuccess) {
                Utils.JSonArray(jArray, 1, new JsonInterface() {
                    @Override
                    public void parse(JSONObject jData, int index) {
                        FriendModel friendModel = new FriendModel();
                        friendModel.userId = jData.optString("userid");
                        friendModel.nickname = jData.optString("nickname");
                        friendModel.icon_url = Const.REQUEST_URL + jData.optString("avatar");
                        friendModel.genderType = GenderType.getType(jData.optInt("sex"));
                        FriendModel friend = global.msgFriends().get(friendModel.userId);
                        friendModel.isFriend = friend != null && friend.isFriend;
                        global.msgFriends().put(friendModel.userId, friendModel);
                    }
                });
            }
        }
    };

    //获取用户好友
    private TRequestCallBack myFriendRequestCallBack = new TRequestCallBack() {
        @Override
        public void callBack(JSONObject jData, JSONArray jArray, String msg, boolean isSuccess) {
            if (isSuccess) {
                Utils.JSonArray(jArray, 1, new JsonInterface() {
                    @Override
                    public void parse(JSONObject jData, int index) {
                        // Every entry from this request is flagged as a friend. The avatar
                        // callback sets the flag only by copying it from an entry already in the
                        // map.
                        FriendModel model = FriendModel.parse(jData);
                        model.isFriend = true;
                        global.msgFriends().put(model.userId, model);
                    }
                });
            }
        }
    };

    /**
     * 定位
     */
    private BDLocationListener locationListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // The counter is incremented before the checks, so skipped results also count toward
            // the five-result limit.
            location_times++;
            // Results come every 3000 ms until stopped; null results and TypeServerError are always
            // skipped, and the first 5 results without a city are skipped too, so from about the
            // 6th call (roughly 15 s) a cityless fix is accepted.
            if (location == null || location.getLocType() == BDLocation.TypeServerError ||
                    (TextUtils.isEmpty(location.getCity()) && location_times <= 5)) {
                return;
            } else {
                Log.i("AAA", "定位成功" + location.getCity() + ":" + location.getLongitude() + ":" + location.getLatitude());
                // Coordinates are stored as decimal strings in bd09ll, the coordinate type set in
                // the options.
                SharePreManager.setString("longitude", String.valueOf(location.getLongitude()));
                SharePreManager.setString("latitude", String.valueOf(location.getLatitude()));
            }
            // Only accepted results reach this point. Stopping the client ends the 3000 ms
            // requests until a RELOCATION event starts it again.
            if(client.isStarted()){
                client.stop();
            }
        }
    };

    /**
     * 这里主要是设定了百度定位的所有的属性的图和含义可参考百度lbs官方文档
     *
     * @return 默认的定位参数，首次调用时创建
     */
    public LocationClientOption getDefaultLocationClientOption() {
        // Asks for high-accuracy mode, bd09ll coordinates, a request every 3000 ms, and results
        // that include the address, a location description and a POI list.
        if (mOption == null) {
            mOption = new LocationClientOption();
            // 设置定位模式，默认高精度
            mOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            // 设置返回定位结果是百度经纬度，默认gcj02
            mOption.setCoorType("bd09ll");
            // 设置发起定位请求的间隔，int类型，单位ms
            mOption.setScanSpan(3000);
            // 设置定位结果包含地址信息
            mOption.setIsNeedAddress(true);
            //	设置定位结果包含地址描述
            mOption.setIsNeedLocationDescribe(true);
            //	设置是否需要设备方向结果
            mOption.setNeedDeviceDirect(false);
            //	设置是否当GPS有效时按照1S1次频率输出GPS结果
            mOption.setLocationNotify(false);
            // 设置是否在stop的时候杀死这个进程，默认杀死
            mOption.setIgnoreKillProcess(true);
            //	设置是否需要位置语义化结果
            mOption.setIsNeedLocationDescribe(true);
            //	设置是否需要POI结果
            mOption.setIsNeedLocationPoiList(true);
            //	设置是否收集CRASH信息，默认收集
            mOption.SetIgnoreCacheException(false);
        }
        return mOption;
    }
}
