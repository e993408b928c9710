/*
 * Shows the user's PK records in a pull-to-refresh list, loading pages from "getchallenge" into a
 * list that the adapter also holds and renders. Swipe-to-delete goes through a layer view: the
 * adapter reports the revealed delete button's bounds and record id, the layer is shown, and a
 * touch inside those bounds becomes a click that sends "dellog". Tapping a record in an active
 * state first fetches the opponent's step count through "score", then opens one of three dialogs
 * chosen by the record's status. The id of the first record ever parsed is kept and handed to
 * global on destroy.
 */
package com.rallerel.microstep.main.mine;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.rallerel.microstep.base.BaseActivity;
import com.rallerel.microstep.dialog.AbuseFourDialog;
import com.rallerel.microstep.dialog.PKInfoDialog;
import com.rallerel.microstep.dialog.PKWaitOrIngDialog;
import com.rallerel.microstep.enums.DelType;
import com.rallerel.microstep.enums.PKStatus;
import com.rallerel.microstep.inteface.CallBackInterface;
import com.rallerel.microstep.inteface.EventCallBackInterface;
import com.rallerel.microstep.inteface.JsonInterface;
import com.rallerel.microstep.inteface.PKItemClickInterface;
import com.rallerel.microstep.inteface.TRequestCallBack;
import com.rallerel.microstep.main.mine.adapter.MyPKAdapter;
import com.rallerel.microstep.main.mine.model.MyPK;
import com.rallerel.microstep.model.Player;
import com.rallerel.microstep.model.UpdateTypeModel;
import com.rallerel.microstep.model.WidgetInfo;
import com.rallerel.microstep.thirdparty.pullToRefresh.PullToRefreshBase;
import com.rallerel.microstep.thirdparty.pullToRefresh.PullToRefreshListView;
import com.rallerel.microstep.util.Utils;
import com.valvirix.weibuyundong.R;

import de.greenrobot.event.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyPKActivity extends BaseActivity implements View.OnTouchListener, PullToRefreshBase.OnPullRefreshListener<ListView> {

    /**
     * Overlay shown while a row's delete button is revealed; it receives touches and clicks, so it
     * decides whether a tap deletes or closes the row.
     */
    private TextView tv_layer;

    // 删除pk相关
    private WidgetInfo widgetInfo;// 按钮的基本信息
    private int delId;                // 要删除的成员的维一id
    private boolean inDeleteArea;    // 是否在删除区域内

    private List<MyPK> list = new ArrayList<MyPK>();
    private MyPKAdapter adapter;

    // 记录当前获取到的自己的最新的一条PK记录
    private int newestMaxId;
    /**
     * Stays true until the first record is parsed, so newestMaxId is taken from only the first
     * record of the first successful response; later refreshes never change it.
     */
    private boolean isFirstLoading = true;

    private PKInfoDialog pkInfoDialog;
    private PKWaitOrIngDialog pkWaitOrIngDialog;
    private AbuseFourDialog abuseFourDialog;

    /**
     * The layout is set before super.onCreate, so its views already exist when the base class's
     * onCreate runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.normal_act_swipe_layout);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViewAfterOnCreate() {
        this.refresh_list = findById(R.id.refresh_list);
        tv_layer = findById(R.id.tv_layer);
        refresh_list.setOnRefreshListener(this);
        Utils.initListView(refresh_list, screen_width, mContext);
        tv_layer.setOnTouchListener(this);
        tv_layer.setOnClickListener(this);
        getLeftTV().setOnClickListener(this);
        setTitleStr("PK记录");
        eventBus.register(this);
    }

    @Override
    public void initDataAfterOnCreate() {
        abuseFourDialog = new AbuseFourDialog(mContext);
        pkWaitOrIngDialog = new PKWaitOrIngDialog(mContext);
        pkInfoDialog = new PKInfoDialog(mContext, callBackInterfaceRefresh);
        adapter = new MyPKAdapter(mContext, list, callBackInterface, pkItemClickInterface);
        refresh_list.setAdapter(adapter);
        // Starts the first load through the refresh listener instead of calling a request
        // directly.
        refresh_list.setRefreshing();
    }

    @Override
    protected void onResume() {
        // Marks the PK screen as in front only between onResume and onPause.
        global.setPkFront(true);
        super.onResume();
    }

    @Override
    protected void onPause() {
        global.setPkFront(false);
        super.onPause();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        pull_down = true;
        requestFirstData("getchallenge", requestCallBack);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        pull_down = false;
        requestMoreData("getchallenge", requestCallBack);
    }

    @Override
    protected void onDestroy() {
        // Hands the newest PK id seen on entry to global when the screen is destroyed; if no record
        // was ever loaded, the stored id stays.
        if (!isFirstLoading)
            global.setPkMaxId(newestMaxId);
        eventBus.unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onEvent(UpdateTypeModel typeModel) {
        // Only PK_STATUS_CHANGE is handled; it reloads the first page with the same callback as a
        // pull-down.
        switch (typeModel.updateType) {
            case PK_STATUS_CHANGE:
                requestFirstData("getchallenge", requestCallBack);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_layer:
                if (inDeleteArea) {
                    // The id comes from the adapter's last report, and the result goes to
                    // requestCallBackDel, not to the list callback.
                    params.put("id", delId);
                    params.put("type", DelType.PK.getValue());
                    requestData("dellog", "删除中，请稍候..", requestCallBackDel);
                }
                break;
        }
        super.onClick(v);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_DOWN is tested; other actions fall through and return false.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The bounds check is strict, so with positionX 600 and width 120 a rawX of 650 counts
            // as inside while 600 or 720 do not.
            if (widgetInfo != null && (event.getRawX() > widgetInfo.positionX)
                    && (event.getRawX() < widgetInfo.positionX + widgetInfo.width)
                    && (event.getRawY() > widgetInfo.positionY)
                    && (event.getRawY() < widgetInfo.positionY + widgetInfo.height)) {
                // Clearing widgetInfo makes the next touch fall outside until the adapter reports
                // a button again; returning false lets the click reach onClick.
                widgetInfo = null;
                inDeleteArea = true;
            } else {
                // A touch outside the button closes the open row and returns true, consuming the
                // event so no click and no delete follow.
                adapter.closeSwipeLayout();
                return true;
            }
        }
        return false;
    }

    /**
     * 在点击了删除按钮之后，显示与删除按钮出现同样的灰色的窝
     */
    private EventCallBackInterface callBackInterface = new EventCallBackInterface() {

        @Override
        public void callback(boolean result, WidgetInfo widgetInfoTmp, int id) {
            // The adapter passes the button's screen bounds and the record id; a false result
            // hides the layer so touches reach the list again.
            widgetInfo = widgetInfoTmp;
            delId = id;
            tv_layer.setVisibility(result ? View.VISIBLE : View.GONE);
        }
    };

    // 删除pk记录的返回
    private TRequestCallBack requestCallBackDel = new TRequestCallBack() {

        @Override
        public void callBack(JSONObject jData, JSONArray jArray, String msg, boolean success) {
            if (success) {
                // The row is closed and removed only after the server confirms; on failure
                // inDeleteArea stays true and the layer stays visible.
                adapter.closeSwipeLayout();
                adapter.removeOpenedPK();
                inDeleteArea = false;
                tv_layer.setVisibility(View.GONE);
            } else {
                toShow(msg);
            }
        }
    };

    /**
     * Set on tap and read when the "score" response arrives, so a second tap before that response
     * replaces the record the dialog is built from.
     */
    private MyPK clickPkModel;
    /**
     * item的点击操作
     */
    private PKItemClickInterface pkItemClickInterface = new PKItemClickInterface() {

        @Override
        public void callback(MyPK myPK) {
            clickPkModel = myPK;
            switch (clickPkModel.pkStatus) {
                // These four statuses do nothing on tap; every other status requests the
                // opponent's current step count by target id.
                case WAIT_FOR_RESPONSE:
                case REJECTED:
                case REFUSED:
                case HAS_EXPIRE:
                    break;
                default:
                    params.put("uid", myPK.targetId);
                    requestData("score", "", requestCallBackStepCount);
                    break;
            }

        }
    };

    // 返回这条pk记录的信息,并获取当前步数信息
    private TRequestCallBack requestCallBackStepCount = new TRequestCallBack() {

        @Override
        public void callBack(JSONObject jData, JSONArray jArray, String msg, boolean success) {
            // optInt gives 0 when "count" is missing, so the dialog then shows zero steps.
            if (success) {
                // Statuses that pass the tap check but are not listed here, if any, show no
                // dialog.
                switch (clickPkModel.pkStatus) {
                    case WAIT_FOR_ACCEPT:
                        pkInfoDialog.showDialog(new Player(clickPkModel.targetId,
                                        clickPkModel.player_name,
                                        clickPkModel.icon_url,
                                        jData.optInt("count"),
                                        clickPkModel.pk_end_time),
                                clickPkModel.cid);
                        break;
                    case ING:
                        pkWaitOrIngDialog.showDialog(new Player(clickPkModel.targetId,
                                        clickPkModel.player_name,
                                        clickPkModel.icon_url,
                                        jData.optInt("count"),
                                        clickPkModel.pk_end_time),
                                clickPkModel.isSponsor);
                        break;
                    case CHALLENGE_SUCCESS:
                    case CHALLENGE_FAILURE:
                        // One dialog covers both outcomes; the last argument is true only for
                        // CHALLENGE_SUCCESS.
                        abuseFourDialog.showDialog(new Player(clickPkModel.targetId,
                                        clickPkModel.player_name,
                                        clickPkModel.icon_url,
                                        jData.optInt("count"),
                                        clickPkModel.pk_end_time),
                                true,
                                clickPkModel.pkStatus == PKStatus.CHALLENGE_SUCCESS);
                        break;
                }
            } else {
                toShow(msg);
            }
        }
    };


    /**
     * 弹窗操作成功后，刷新界面
     */
    private CallBackInterface callBackInterfaceRefresh = new CallBackInterface() {

        @Override
        public void callback(boolean result) {
            // A false result leaves the list unchanged.
            if (result) {
                requestFirstData("getchallenge", requestCallBack);
            }
        }
    };

    // 返回pk记录列表
    private TRequestCallBack requestCallBack = new TRequestCallBack() {

        @Override
        public void callBack(JSONObject jData, JSONArray jArray, String msg, boolean success) {
            if (success) {
                // A pull-down response replaces the list with the first page; a pull-up response
                // is appended to it.
                if (pull_down) {
                    list.clear();
                }
                // Each array element is parsed and added in order, and the boolean the helper
                // returns is stored in has_more.
                has_more = Utils.JSonArray(jArray, records_of_page, new JsonInterface() {

                    @Override
                    public void parse(JSONObject jData, int index) {
                        MyPK model = MyPK.parse(jData);
                        if (isFirstLoading) {
                            newestMaxId = model.id;
                            isFirstLoading = false;
                        }
                        list.add(model);
                    }
                });
                adapter.refreshData(list);
            } else {
                toShow(msg);
            }
            // Sent after both success and failure, so the refresh view is signalled whatever the
            // outcome.
            handler.sendEmptyMessage(0);
        }

    };
}
