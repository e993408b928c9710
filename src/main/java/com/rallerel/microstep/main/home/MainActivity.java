/*
 * Runs the home screen: it shows today's steps, rank and coins, the chosen team's next match or
 * last score, and two slide-out menus, one for team links and one for personal pages. It also
 * walks the user through a five-step guide overlay. Shared state lives in the base class's global
 * object, which network callbacks fill and the views read back. initViewAfterOnCreate must run
 * before initDataAfterOnCreate, because the guide check and refreshGuide rely on the view list it
 * fills. EventBus events and request callbacks then keep the labels current, and the settings
 * reply starts the Umeng update check.
 */
package com.rallerel.microstep.main.home;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.rallerel.microstep.base.BaseActivity;
import com.rallerel.microstep.dialog.ForceClosedDialog;
import com.rallerel.microstep.dialog.ForceFirstDialog;
import com.rallerel.microstep.dialog.UpgradeDialog;
import com.rallerel.microstep.enums.NoticeType;
import com.rallerel.microstep.enums.ResultType;
import com.rallerel.microstep.enums.UpdateType;
import com.rallerel.microstep.inteface.CallBackInterface;
import com.rallerel.microstep.inteface.JsonInterface;
import com.rallerel.microstep.inteface.TRequestCallBack;
import com.rallerel.microstep.main.mine.ConversationListActivity;
import com.rallerel.microstep.main.mine.MineActivity;
import com.rallerel.microstep.main.mine.TaskActivity;
import com.rallerel.microstep.main.mine.TeamListActivity;
import com.rallerel.microstep.main.mine.UserInfoDetailActivity;
import com.rallerel.microstep.main.mine.model.HostTeam;
import com.rallerel.microstep.main.mine.model.NoticeModel;
import com.rallerel.microstep.model.Goods;
import com.rallerel.microstep.model.SettingModel;
import com.rallerel.microstep.model.TeamLink;
import com.rallerel.microstep.model.UpdateTypeModel;
import com.rallerel.microstep.readwrite.SharePreManager;
import com.rallerel.microstep.sysService.ServiceHandle;
import com.rallerel.microstep.util.AnimationUtils;
import com.rallerel.microstep.util.Utils;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.valvirix.weibuyundong.R;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 主页
 */
public class MainActivity extends BaseActivity implements Handler.Callback {

    private TextView tv_guide_layer, tv_icon, tv_iknow1, tv_iknow2, tv_iknow3, tv_iknow4, tv_iknow5;
    private ImageView iv_point, iv_bg;
    private View view_layer1, view_layer2, view_layer3, view_layer4, view_layer5, view_top, view_launcher;
    /**
     * Holds the five guide layers in display order, so index i is guide step i + 1. The global
     * guide number selects which entry is visible, and a value equal to the list size means the
     * guide is finished.
     */
    private List<View> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // whiteFont and the layout are both set before super.onCreate, so they are already in
        // place by the time BaseActivity's onCreate runs.
        whiteFont = true;
        setContentView(R.layout.act_main);
        super.onCreate(savedInstanceState);
    }

    /**
     * Time of the last back press that showed the exit toast; a second press within 2000 ms of it
     * finishes the activity.
     */
    private long exitTime;
    private TextView tv_my_coins, tv_rank, tv_rank_layer, tv_my_coins_layer;// 首页
    private TextView tv_layer, tv_mine, tv_task, tv_dojo, tv_force_match, tv_personal_layer, tv_system_layer;
    private TextView tv_official_home_page, tv_gold_rank, tv_match_result, tv_match_live, tv_news;
    private View view_team;
    private TextView tv_my_stpes, tv_my_step_layer, tv_score_time, tv_tip;// 首页

    /**
     * isSystemMenu chooses which menu toggleMenu opens or closes. menuIsShow records whether a
     * menu is currently open, so the back key closes it instead of starting the exit sequence.
     */
    private boolean isSystemMenu = true, menuIsShow = false;
    private ImageView iv_system_menu, iv_personal_menu, iv_team_one_icon, iv_team_two_icon, iv_msg;
    private ImageView iv_name_m_bg_icon, iv_name_s_bg_icon;// 队名背景图片
    private Calendar calendar;
    private ForceClosedDialog forceClosedDialog;
    private ForceFirstDialog forceFirstDialog;
    /**
     * Starts as an empty instance, so a failed settings request still gives refreshSettingModel a
     * non-null model.
     */
    private SettingModel settingModel = new SettingModel();
    /**
     * Its link fields stay empty until the teamlink reply arrives; onClick checks each URL for
     * emptiness before opening a page.
     */
    private TeamLink teamLink = new TeamLink();
    private UpgradeDialog upgradeDialog;
    /**
     * At most one countdown is kept here. refreshHostTeam cancels the previous one before starting
     * another, and onDestroy cancels it so onFinish cannot fire a request after the screen is
     * gone.
     */
    private CountDownTimer countDownTimer;
    /**
     * Created in initDataAfterOnCreate; onPause uses it to upload the step count every time the
     * screen leaves the foreground.
     */
    private ServiceHandle serviceHandle;

    @Override
    public void initViewAfterOnCreate() {
        tv_guide_layer = findById(R.id.tv_guide_layer);
        view_launcher = findById(R.id.view_launcher);
        tv_icon = findById(R.id.tv_icon);
        view_layer1 = findById(R.id.view_layer1);
        view_layer2 = findById(R.id.view_layer2);
        view_layer3 = findById(R.id.view_layer3);
        view_layer4 = findById(R.id.view_layer4);
        view_layer5 = findById(R.id.view_layer5);
        tv_iknow1 = findById(R.id.tv_iknow1);
        tv_iknow2 = findById(R.id.tv_iknow2);
        tv_iknow3 = findById(R.id.tv_iknow3);
        tv_iknow4 = findById(R.id.tv_iknow4);
        tv_iknow5 = findById(R.id.tv_iknow5);

        // 获取五个控件的id；点击时判断该控件是否有显示；有则隐藏并显示下一个控件
        iv_msg = findById(R.id.iv_msg);
        iv_point = findById(R.id.iv_point);

        tv_my_stpes = findById(R.id.tv_my_stpes);// 今日步数
        tv_my_step_layer = findById(R.id.tv_my_step_layer);// 底层菜单步数
        tv_rank = findById(R.id.tv_rank);// 首页排名
        tv_rank_layer = findById(R.id.tv_rank_layer);// 底层菜单排名
        tv_my_coins = findById(R.id.tv_my_coins);// 首页我的金币
        tv_my_coins_layer = findById(R.id.tv_my_coins_layer);// 底层菜单我的金币

        iv_bg = findById(R.id.iv_bg);// 背景
        view_top = findById(R.id.view_top);
        tv_layer = findById(R.id.tv_layer);// 实现底层菜单隐藏
        // On KitKat and later, pushes view_top down by the stored status bar height, falling back
        // to 25 when no value has been saved.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view_top.getLayoutParams();
            layoutParams.topMargin = SharePreManager.getInt("status_bar_height", 25);
            view_top.setLayoutParams(layoutParams);
        }
        tv_official_home_page = findById(R.id.tv_official_home_page);// 官方主页
        tv_gold_rank = findById(R.id.tv_gold_rank);// 金币排行
        tv_match_result = findById(R.id.tv_match_result);// 赛果
        tv_match_live = findById(R.id.tv_match_live);// 赛程
        tv_news = findById(R.id.tv_news);// 新闻

        iv_system_menu = findById(R.id.iv_system_menu);// 系统菜单
        tv_mine = findById(R.id.tv_mine);// 个人菜单
        tv_task = findById(R.id.tv_task);// 任务菜单
        tv_dojo = findById(R.id.tv_dojo);// 道馆菜单
        tv_force_match = findById(R.id.tv_force_match);// 必赛菜单
        iv_personal_menu = findById(R.id.iv_personal_menu);// 个人菜单
        tv_system_layer = findById(R.id.tv_system_layer);// 系统菜单透明层
        tv_personal_layer = findById(R.id.tv_personal_layer);// 个人菜单透明层

        // 队名
        view_team = findById(R.id.view_team);// 队名
        iv_team_one_icon = findById(R.id.iv_team_one_icon);// 主队图标
        iv_name_m_bg_icon = findById(R.id.iv_name_m_bg_icon);// 主队名背景
        iv_name_s_bg_icon = findById(R.id.iv_name_s_bg_icon);// 客队名背景
        iv_team_two_icon = findById(R.id.iv_team_two_icon);// 客队图标
        tv_tip = findById(R.id.tv_tip);// 比赛得分前方的提示
        tv_score_time = findById(R.id.tv_score_time);// 比赛得分和时间

        // Every view registered here is routed to this class's onClick, which branches on the view
        // id.
        registerOnClickListenter(this, tv_official_home_page, tv_gold_rank, tv_match_result, tv_match_live, tv_news
                , iv_system_menu, view_team, iv_msg);
        registerOnClickListenter(this, tv_mine, tv_task, tv_dojo, tv_force_match, iv_personal_menu, tv_layer
                , tv_my_stpes, tv_my_coins, tv_rank, tv_system_layer, tv_personal_layer
                , tv_iknow1, tv_iknow2, tv_iknow3, tv_iknow4, tv_iknow5);
        // 将引导层放入List
        list.add(view_layer1);
        // The order of these additions sets the guide order: view_layer1 is index 0 and
        // view_layer5 is index 4.
        list.add(view_layer2);
        list.add(view_layer3);
        list.add(view_layer4);
        list.add(view_layer5);

    }

    @Override
    public void initDataAfterOnCreate() {
        // Registration is paired with the unregister call in onDestroy; without it none of the
        // @Subscribe methods would receive events.
        eventBus.register(this);
        upgradeDialog = new UpgradeDialog(mContext);
        forceClosedDialog = new ForceClosedDialog(mContext);

        tv_my_stpes.setText(String.valueOf(global.getTodayStepCount()));
        tv_my_step_layer.setText(String.valueOf(global.getTodayStepCount()));
        forceFirstDialog = new ForceFirstDialog(mContext);
        upgradeDialog = new UpgradeDialog(mContext);
        // Sends four independent requests: settings, the user's team, the team's web links and the
        // shop goods. Each reply is handled by its own callback field, in whatever order the
        // replies come back.
        requestData("setting", null, requestCallBackSetting);
        requestData("myteam", null, teamRequestCallBack);
        requestData("teamlink", null, teamLinkRequestCallBack);
        requestData("shop", null, requestCallBackGoods);// 获取商城数据
        // The refreshed rank, coin and step values reach the labels when a QUERY_USER_INFO_SUCCESS
        // event arrives in onEventMainThread.
        eventBus.post(new UpdateTypeModel(true, UpdateType.REQUEST_RE_QUERY_USER_INFO));
        serviceHandle = new ServiceHandle(mContext, global, EventBus.getDefault());

        // 判断引导层是否显示
        if (global.guideNum() < list.size()) {
            global.resetGuideNum(0);
            tv_guide_layer.setVisibility(View.VISIBLE);
        }
        // Draws the cached team right away; teamRequestCallBack redraws it once the myteam reply
        // arrives.
        refreshHostTeam(global.hostTeam());
        refreshGuide();
        tv_icon.setLayoutParams(Utils.getParamR_WHT(tv_icon, screen_width, 0.25, 1, 0.35));
        // When the caller asks for the launch page, a Handler bound to this Callback delivers
        // message 0 after 1500 ms, and handleMessage then hides the page.
        if (intent.getBooleanExtra("showLaunchPage", false)) {
            view_launcher.setVisibility(View.VISIBLE);
            new Handler(this).sendEmptyMessageDelayed(0, 1500);
        } else {
            view_launcher.setVisibility(View.GONE);
        }
        // Publishes this instance in global; onDestroy clears both flags so no stale activity
        // reference is kept.
        global.setMainExist(true);
        global.setMainActivity(this);
        // On Android 6 and later, fine location must be granted at runtime. Request code 6 is the
        // value onRequestPermissionsResult checks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 6);
            }
        }
    }

    @Override
    protected void onResume() {
        // Rank is refreshed from global on every return to the screen, and a new user info query
        // is posted so the other labels follow once its success event arrives.
        tv_rank.setText(String.valueOf(global.getUserRank()));
        tv_rank_layer.setText(String.valueOf(global.getUserRank()));
        global.setMainFront(true);
        eventBus.post(new UpdateTypeModel(false, UpdateType.REQUEST_RE_QUERY_USER_INFO));
        super.onResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only one permission is requested under code 6, so only the first result is checked; a
        // grant triggers a RELOCATION event.
        if (requestCode == 6 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            eventBus.post(new UpdateTypeModel(false, UpdateType.RELOCATION));
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A back key-down is always consumed. It first closes an open menu; otherwise it exits
        // only on a second press within 2000 ms. For example, a press at 10000 ms shows the toast,
        // a press at 11500 ms (1500 ms later) finishes, and one at 12500 ms (2500 ms later) would
        // show the toast again. All other key events go to the default dispatch.
        boolean handled = true;
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (menuIsShow) {
                toggleMenu();
            } else {
                if ((System.currentTimeMillis() - exitTime) > 2000) {
                    toShow(R.string.exit_app);
                    exitTime = System.currentTimeMillis();
                } else {
                    finish();
                }
            }
        } else {
            handled = super.dispatchKeyEvent(event);
        }
        return handled;
    }

    @Override
    protected void onPause() {
        // Marks the screen as not in front and uploads the step count every time the activity
        // pauses.
        global.setMainFront(false);
        serviceHandle.uploadStepCount();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        global.setMainExist(false);
        global.setMainActivity(null);
        eventBus.unregister(this);
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * 刷新主队配置
     *
     * @param hostTeam
     */
    private void refreshHostTeam(HostTeam hostTeam) {
        // With no team chosen, only the background and the menu button are reset to defaults; the
        // match views are left untouched.
        if (!hostTeam.choice) {
            iv_bg.setImageResource(R.drawable.main_detault_bg);// 展示默认背景图
            iv_system_menu.setImageResource(R.drawable.system_menu);// 展示默认主队图标
        } else {
            // Cancels any running countdown first, so two timers never write to tv_score_time at
            // the same time.
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            // Loads the bitmap and sets it in the listener rather than binding it to the view, so
            // iv_bg keeps its current image until the load completes.
            imageLoader.loadImage(hostTeam.team_image_d, Utils.getDefaultOption(), new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    iv_bg.setImageBitmap(loadedImage);
                    super.onLoadingComplete(imageUri, view, loadedImage);
                }
            });// 主队背景图
            // When the user's team id equals the home side's id, the home mascot goes on the menu
            // button; otherwise the away side's mascot is used.
            if (hostTeam.team_id == hostTeam.team_m_id) {// 主客队判定，true-主队，false-客队
                imageLoader.displayImage(hostTeam.team_m_mascot, iv_system_menu, Utils.getImgMenuOption());// 主队菜单图标
            } else {
                imageLoader.displayImage(hostTeam.team_s_mascot, iv_system_menu, Utils.getImgMenuOption());
            }
            imageLoader.displayImage(hostTeam.team_m_icon, iv_team_one_icon, Utils.getTeamIconOption());// 主队图标
            imageLoader.displayImage(hostTeam.team_s_icon, iv_team_two_icon, Utils.getTeamIconOption());// 客队图标

            // A match with no result or a postponed one shows time left until match_starttime and
            // starts the live countdown; any other result shows "home:away" scores. For example, a
            // start 90 s away shows getTimeDiff(90000) and then ticks every second. A start
            // already in the past gives a negative difference, and startCounter starts no timer.
            if (hostTeam.match_result == ResultType.NO_RESULT || hostTeam.match_result == ResultType.PUT_OFF) {
                tv_tip.setText("距离比赛还有");
                tv_score_time.setText(Utils.getTimeDiff(hostTeam.match_starttime - System.currentTimeMillis()));
                startCounter();
            } else {
                tv_tip.setText("比赛得分");
                tv_score_time.setText(hostTeam.team_score_m + ":" + hostTeam.team_score_s);
            }
            imageLoader.displayImage(hostTeam.team_m_name_icon, iv_name_m_bg_icon, Utils.getTeamNameBg());// 主队队名背景
            imageLoader.displayImage(hostTeam.team_s_name_icon, iv_name_s_bg_icon, Utils.getTeamNameBg());// 客队队名背景
        }


    }

    @Subscribe
    public void onEventMainThread(UpdateTypeModel typeModel) {
        switch (typeModel.updateType) {
            // A team change reloads both the team data and its web links, because the menu URLs
            // depend on the team.
            case HOST_TEAM_CHANGE:
                requestData("myteam", null, teamRequestCallBack);
                requestData("teamlink", null, teamLinkRequestCallBack);
                break;
            // Opens the PK dialog only while at least one guess remains; at zero or below it only
            // shows a toast.
            case ABUSE_CLOSE:
                if (global.getRemainGuessCount() < 1) {
                    toShow("今天已经没有pk机会了！");
                } else {
                    forceFirstDialog.showDialog();
                }
                break;
            case QUERY_USER_INFO_SUCCESS:
                // Copies rank, coins and steps from global into both the home labels and the menu
                // labels, so the two sets stay equal.
                tv_rank.setText(String.valueOf(global.getUserRank()));
                tv_rank_layer.setText(String.valueOf(global.getUserRank()));
                tv_my_coins.setText(String.valueOf(global.getRemainCoinCount()));
                tv_my_coins_layer.setText(String.valueOf(global.getRemainCoinCount()));
                tv_my_stpes.setText(String.valueOf(global.getTodayStepCount()));
                tv_my_step_layer.setText(String.valueOf(global.getTodayStepCount()));
                break;
            case MSG_COUNT_CHANGE:
                // The red dot is hidden with INVISIBLE rather than GONE, so the layout keeps its
                // space.
                if (global.hasNewMsg()) {
                    iv_point.setVisibility(View.VISIBLE);
                } else {
                    iv_point.setVisibility(View.INVISIBLE);
                }
                break;
            default:
                break;
        }
    }

    @Subscribe
    public void onEvent(NoticeModel noticeModel) {
        // Only STEP_COUNT notices are handled; the pushed count goes straight into both step
        // labels without passing through global.
        if (noticeModel.noticeType == NoticeType.STEP_COUNT) {
            tv_my_stpes.setText(String.valueOf(noticeModel.count));
            tv_my_step_layer.setText(String.valueOf(noticeModel.count));
        }
    }

    @Subscribe
    public void onEvent(String msg) {
        toShow(msg);
    }

    /**
     * 接口请求回调
     */
    private TRequestCallBack exchangeInfoRequestCallBack = new TRequestCallBack() {
        @Override
        public void callBack(JSONObject jData, JSONArray jArray, String msg, boolean success) {
            if (success) {
                Utils.exchange(jData.optString("url"), mContext, eventBus);
            } else {
                toShow(msg);
            }
        }
    };
    /**
     * On success it parses and stores the settings, saves the forced version (0 if absent), and
     * only then checks for updates, because the forced flag in checkUpgrade reads that saved
     * version. On failure the previous or default model is stored again.
     */
    private TRequestCallBack requestCallBackSetting = new TRequestCallBack() {
        @Override
        public void callBack(JSONObject jData, JSONArray jArray, String msg, boolean success) {
            if (success) {
                settingModel = SettingModel.parse(jData);
                global.refreshSettingModel(settingModel);
                global.setForceVersion(jData.optInt("version_code", 0));
                checkUpgrade();
            } else {
                global.refreshSettingModel(settingModel);
                toShow(msg);
            }
        }
    };
    /**
     * Also used by the countdown's onFinish, so a reload after kick-off redraws the match through
     * refreshHostTeam.
     */
    private TRequestCallBack teamRequestCallBack = new TRequestCallBack() {

        @Override
        public void callBack(JSONObject jData, JSONArray jArray, String msg, boolean success) {
            if (success) {
                global.setHostTeam(HostTeam.parse(jData));
                refreshHostTeam(global.hostTeam());
            } else {
                toShow(msg);
            }
        }
    };
    /**
     * Only a successful reply replaces the links; after a failure the old links stay, and menu
     * items whose URL is empty do nothing.
     */
    private TRequestCallBack teamLinkRequestCallBack = new TRequestCallBack() {

        @Override
        public void callBack(JSONObject jData, JSONArray jArray, String msg, boolean success) {
            if (success) {
                teamLink = TeamLink.parse(jData);
            } else {
                toShow(msg);
            }
        }
    };
    /**
     * Clears the shared goods list before appending the parsed items, so a repeated reply does not
     * duplicate entries. has_more takes the value that Utils.JSonArray returns for this page size.
     */
    private TRequestCallBack requestCallBackGoods = new TRequestCallBack() {

        @Override
        public void callBack(JSONObject jData, JSONArray jArray, String msg, boolean success) {
            if (success) {
                global.getGoodList().clear();
                has_more = Utils.JSonArray(jArray, records_of_page, new JsonInterface() {
                    @Override
                    public void parse(JSONObject jData, int index) {
                        global.getGoodList().add(Goods.parse(jData));
                    }
                });
            } else {
                toShow(msg);
            }
        }
    };


    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_my_coins:// 金币兑换
                // Tapping the coins asks the server for an exchange login; the reply goes to
                // exchangeInfoRequestCallBack.
                requestData("dui8_login", "", exchangeInfoRequestCallBack);
                break;
            case R.id.tv_rank:// 排行榜
                Utils.toLeftAnim(mContext, new Intent(mContext, RankActivity.class), false);
                break;
            case R.id.tv_my_stpes:
                intent = new Intent(mContext, UserInfoDetailActivity.class);
                intent.putExtra("userId", global.getUserId());
                Utils.toLeftAnim(mContext, intent, false);
                break;
            case R.id.iv_msg:// 信息页面
                // The message list needs the cloud chat token; without it a toast is shown and the
                // early return also skips super.onClick.
                if (TextUtils.isEmpty(global.yunToken())) {
                    toShow("融云token获取失败，无法初始化融云服务");
                    return;
                }
                Utils.toLeftAnim(mContext, new Intent(mContext, ConversationListActivity.class), false);

                break;
            case R.id.view_team:// 竞猜
                Utils.toLeftAnim(mContext, new Intent(mContext, GuessActivity.class), false);
                break;
            case R.id.tv_layer:// 底部菜单关闭操作
                toggleMenu();
                break;
            case R.id.tv_force_match:
                // The menu closes first. Before 06:00 local time the closed dialog is shown,
                // otherwise the PK dialog. For example, hour 5 shows forceClosedDialog and hour 6
                // shows forceFirstDialog.
                toggleMenu();
                calendar = Calendar.getInstance();
                if (calendar.get(Calendar.HOUR_OF_DAY) < 6) {
                    forceClosedDialog.showDialog();
                } else {
                    forceFirstDialog.showDialog();
                }
                break;
            case R.id.tv_dojo:
                toggleMenu();
                Utils.toLeftAnim(mContext, new Intent(mContext, GuessActivity.class), false);
                break;
            case R.id.tv_iknow1:// 顺序事情隐藏现实
            // Any of the five buttons advances the guide by one step. After the fifth press the
            // number reaches 5, every layer is hidden and the overlay goes away.
            case R.id.tv_iknow2:
            case R.id.tv_iknow3:
            case R.id.tv_iknow4:
            case R.id.tv_iknow5:
                global.addGuideNum();
                refreshGuide();
                break;
            case R.id.tv_mine:
                toggleMenu();
                Utils.toLeftAnim(mContext, new Intent(mContext, MineActivity.class), false);
                break;
            case R.id.tv_task:
                toggleMenu();
                Utils.toLeftAnim(mContext, new Intent(mContext, TaskActivity.class), false);
                break;
            case R.id.iv_personal_menu:
                // Sets the flag before toggling so toggleMenu takes the personal branch.
                isSystemMenu = false;
                toggleMenu();
                break;
            case R.id.tv_personal_layer:
                toggleMenu();
                break;
            case R.id.tv_official_home_page:// 打开菜单页面
                // Each link item closes the menu first and opens the web page only when its URL is
                // non-empty.
                toggleMenu();
                if (!TextUtils.isEmpty(teamLink.official_web)) {
                    intent = new Intent(mContext, HtmlNormalActivity.class);
                    intent.putExtra("title", "官微");
                    intent.putExtra("url", teamLink.official_web);
                    Utils.toLeftAnim(mContext, intent, false);
                }
                break;
            case R.id.tv_gold_rank://积分榜
                toggleMenu();
                if (!TextUtils.isEmpty(teamLink.point_rank)) {
                    intent = new Intent(mContext, HtmlNormalActivity.class);
                    intent.putExtra("title", "积分榜");
                    intent.putExtra("url", teamLink.point_rank);
                    Utils.toLeftAnim(mContext, intent, false);
                }
                break;
            case R.id.tv_match_result://赛果
                toggleMenu();
                if (!TextUtils.isEmpty(teamLink.match_result)) {
                    intent = new Intent(mContext, HtmlNormalActivity.class);
                    intent.putExtra("title", "赛果");
                    intent.putExtra("url", teamLink.match_result);
                    Utils.toLeftAnim(mContext, intent, false);
                }
                break;
            case R.id.tv_match_live://赛程
                toggleMenu();
                Utils.toLeftAnim(mContext, new Intent(mContext, MatchScheduleActivity.class), false);
                break;
            case R.id.tv_news:// 新闻
                toggleMenu();
                if (!TextUtils.isEmpty(teamLink.news_link)) {
                    intent = new Intent(mContext, HtmlNormalActivity.class);
                    intent.putExtra("title", "新闻");
                    intent.putExtra("url", teamLink.news_link);
                    Utils.toLeftAnim(mContext, intent, false);
                }
                break;
            case R.id.iv_system_menu:// 打开底部系统菜单
                // With no team chosen, the button opens team selection instead, and the return
                // skips super.onClick. Otherwise it selects and toggles the system menu.
                if (!global.hostTeam().choice) {
                    Utils.toLeftAnim(mContext, new Intent(mContext, TeamListActivity.class), false);
                    return;
                } else {
                    isSystemMenu = true;
                    toggleMenu();
                }
                break;
            case R.id.tv_system_layer:
                toggleMenu();
                break;
            default:
                break;
        }
        // Runs after every branch except the two early returns above.
        super.onClick(v);
    }

    //初始化显示view的位置，初始化时第一个显示
    private void refreshGuide() {
        // Renders the guide step stored in global; also called after each step button press.
        int currentNum = global.guideNum();
        goneVisibleView(currentNum);
    }

    /**
     * 将所有标记为调整隐藏，将要现实的显示
     *
     * @param index
     */
    private void goneVisibleView(int index) {
        // Shows only the layer at index and hides the rest. For example, index 2 shows
        // view_layer3, while index 5 matches no layer, so all are hidden and the overlay is hidden
        // too.
        for (int i = 0; i < list.size(); i++) {
            if (i == index) {
                list.get(i).setVisibility(View.VISIBLE);
            } else {
                list.get(i).setVisibility(View.GONE);
            }
        }
        if (index == list.size()) {
            tv_guide_layer.setVisibility(View.GONE);// 赋予为隐藏tv
        }
    }

    /**
     * 实现整体菜单的伸缩，各个控件的显示与隐藏
     */
    private void toggleMenu() {
        // Disables the close layer, the menu button and the other menu's layer while the animation
        // runs. The selected state stands for open and is flipped on each call. callBackInterface
        // re-enables the button once the show animation ends.
        tv_layer.setEnabled(false);
        if (isSystemMenu) {
            iv_system_menu.setEnabled(false);
            tv_personal_layer.setEnabled(false);
            iv_system_menu.setSelected(!iv_system_menu.isSelected());//点击更换选中状态
            if (iv_system_menu.isSelected()) {
                //展开系统菜单——设置5个可见状态，开启动画展示
                menuIsShow = true;
                AnimationUtils.showLayerViews(tv_layer, tv_personal_layer);
                // Items are animated in one order when shown and in the reverse order when hidden.
                AnimationUtils.showViewAnim(0, callBackInterface, tv_news, tv_match_live, tv_match_result, tv_gold_rank, tv_official_home_page);
            } else {
                //关闭系统菜单——5个控件5个动画，逐个隐藏
                menuIsShow = false;
                // When this hide animation ends, callBackInterface receives false and calls
                // goneLayerViews for this menu's layers and button.
                AnimationUtils.goneViewAnim(0, callBackInterface, tv_official_home_page, tv_gold_rank, tv_match_result, tv_match_live, tv_news);
            }
        } else {
            iv_personal_menu.setEnabled(false);
            tv_system_layer.setEnabled(false);
            iv_personal_menu.setSelected(!iv_personal_menu.isSelected());//点击更换选中状态
            if (iv_personal_menu.isSelected()) {
                //展开个人菜单——开启动画显示各个view
                menuIsShow = true;
                AnimationUtils.showLayerViews(tv_layer, tv_system_layer);
                AnimationUtils.showViewAnim(0, callBackInterface, tv_force_match, tv_dojo, tv_task, tv_mine);// 逐个显示
            } else {
                //关闭个人菜单——逐个隐藏
                menuIsShow = false;
                AnimationUtils.goneViewAnim(0, callBackInterface, tv_mine, tv_task, tv_dojo, tv_force_match);
            }
        }
    }

    /**
     * 友盟更新
     */
    private void checkUpgrade() {
        // Automatic popups are turned off so that this listener shows UpgradeDialog instead. An
        // update is offered only when the response exists, has not been ignored by the user, and
        // the status is 0. target_size must parse as a long for the size text to be built.
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
            @Override
            public void onUpdateReturned(int updateStatus, UpdateResponse updateResponse) {
                if (updateResponse != null) {
                    if (!UmengUpdateAgent.isIgnore(MainActivity.this, updateResponse)) {
                        if (updateStatus == 0) {//有更新
                            String apk_info = getString(R.string.apk_info_args, updateResponse.version
                                    , Formatter.formatFileSize(MainActivity.this, Long.valueOf(updateResponse.target_size)));
                            // The dialog is marked forced when the server's forced version is
                            // above the installed one. For example, a forced version of 12 against
                            // an installed 10 gives true.
                            upgradeDialog.showDialog(apk_info, updateResponse.updateLog
                                    , global.getForceVersion() > global.getVersionCode(), updateResponse);
                        }
                    }
                }
            }
        });
        UmengUpdateAgent.setUpdateAutoPopup(false);
        // Starts the check; the result arrives later through the listener set above.
        UmengUpdateAgent.update(this);
    }

    /**
     * 开始计时器
     */
    private void startCounter() {
        // Recomputes the time left from the stored team and starts a timer only when at least 1000
        // ms remain, ticking once per second.
        long remainTime = global.hostTeam().match_starttime - System.currentTimeMillis();
        if (remainTime >= 1000) {
            countDownTimer = new CountDownTimer(remainTime, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    tv_score_time.setText(Utils.getTimeDiff(millisUntilFinished));
                }

                @Override
                public void onFinish() {
                    // At kick-off, zeros are shown and the team is reloaded, so refreshHostTeam
                    // can switch to the score or to a new countdown.
                    tv_score_time.setText("00:00:00");
                    requestData("myteam", null, teamRequestCallBack);
                }
            };
            countDownTimer.start();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Every message hides the launch page. Returning false lets the Handler's own
        // handleMessage run as well.
        view_launcher.setVisibility(View.GONE);
        return false;
    }

    /**
     * 动画回调接口
     */
    private CallBackInterface callBackInterface = new CallBackInterface() {
        // After a show animation, true re-enables the button of whichever menu isSystemMenu points
        // to. After a hide animation, false hands that menu's layers and button to goneLayerViews.
        public void callback(boolean isShow) {
            if (isShow) {
                if (isSystemMenu) {
                    iv_system_menu.setEnabled(true);
                } else {
                    iv_personal_menu.setEnabled(true);
                }
            } else {
                if (isSystemMenu) {
                    AnimationUtils.goneLayerViews(tv_layer, tv_personal_layer, iv_system_menu);
                } else {
                    AnimationUtils.goneLayerViews(tv_layer, tv_system_layer, iv_personal_menu);
                }
            }
        }
    };
}
