/*
 * Lets the user pick a favourite ("host") team from a grouped grid of teams. A pull-down sends
 * "team_list", whose reply is an array of groups that each hold a "data" array. The callback
 * flattens these into one list, marks where a group header is needed and pads each group to whole
 * rows of COLUNM cells. Picking a team sends "fav_team". On success it stores the id in the global
 * host team, posts host-team-change and user-info events, and offers a dialog whose confirm clears
 * the CHOICE_HOST_TEAM stack. The activity joins that stack when its views are set up and leaves
 * it in onDestroy.
 */
package com.rallerel.microstep.main.mine;

import android.os.Bundle;
import android.widget.ListView;

import com.rallerel.microstep.base.BaseActivity;
import com.rallerel.microstep.dialog.CustomDialog;
import com.rallerel.microstep.enums.OperationType;
import com.rallerel.microstep.enums.UpdateType;
import com.rallerel.microstep.inteface.CallBackInterface;
import com.rallerel.microstep.inteface.JsonInterface;
import com.rallerel.microstep.inteface.SelectInterface;
import com.rallerel.microstep.inteface.TRequestCallBack;
import com.rallerel.microstep.main.mine.adapter.TeamAdapter;
import com.rallerel.microstep.main.mine.model.Team;
import com.rallerel.microstep.model.UpdateTypeModel;
import com.rallerel.microstep.thirdparty.pullToRefresh.PullToRefreshBase;
import com.rallerel.microstep.thirdparty.pullToRefresh.PullToRefreshListView;
import com.rallerel.microstep.util.Utils;
import com.valvirix.weibuyundong.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeamListActivity extends BaseActivity implements
        PullToRefreshBase.OnPullRefreshListener<ListView> {

    /**
     * Cells per grid row, used to round each group's size up to a multiple of four.
     */
    public static final int COLUNM = 4;

    private TeamAdapter adapter;
    /**
     * Starts as the "data" int extra, which is 0 when absent. It is overwritten with the chosen id
     * before the favourite request is sent.
     */
    private int hostTeamId;
    /**
     * Shared with the adapter by reference, so the callback fills it in place before calling
     * refreshData.
     */
    private List<Team> list = new ArrayList<Team>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.act_normal_layout);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViewAfterOnCreate() {
        refresh_list = findById(R.id.refresh_list);
        Utils.initListView(refresh_list, screen_width, mContext);
        refresh_list.setOnRefreshListener(this);
        getLeftTV().setOnClickListener(this);
        setTitleStr("我的主队");
        // Registers this screen under CHOICE_HOST_TEAM so that a confirmed choice can clear that
        // stack. onDestroy removes it again.
        global.addStack(OperationType.CHOICE_HOST_TEAM, this);
    }

    @Override
    public void initDataAfterOnCreate() {
        hostTeamId = intent.getIntExtra("data", 0);
        adapter = new TeamAdapter(mContext, list, selectInterface);
        refresh_list.setAdapter(adapter);
        refresh_list.setRefreshing();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        pull_down = true;
        requestData("team_list", null, requestCallBack);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // There is no paging, so a pull-up only posts message 0 to the handler.
        pull_down = false;
        handler.sendEmptyMessage(0);
    }


    /**
     * Holds the group name of the last real team added. A team shows its group header only when
     * its grou_name differs from this, so the first team of each run gets one.
     */
    private String lastGroupName = "";

    private TRequestCallBack requestCallBack = new TRequestCallBack() {
        @Override
        public void callBack(JSONObject jData, JSONArray jArray, String msg, boolean is_success) {
            if (is_success) {
                if (pull_down) {
                    // Reset together with the list so that the first team after a reload always
                    // differs and shows its header.
                    lastGroupName = "";
                    list.clear();
                }
                Utils.JSonArray(jArray, 1, new JsonInterface() {
                    @Override
                    public void parse(JSONObject jData, int index) {
                        String groupName = jData.optString("group");
                        JSONArray subArray = jData.optJSONArray("data");
                        Utils.JSonArray(subArray, 1, new JsonInterface() {
                            @Override
                            public void parse(JSONObject jData, int index) {
                                Team model = Team.parse(jData);
                                // Example: teams with grou_name A, A, B give showGroupName true,
                                // false, true. The padding cells added below do not change
                                // lastGroupName.
                                model.showGroupName = !lastGroupName
                                        .equals(model.grou_name);
                                list.add(model);
                                lastGroupName = model.grou_name;
                            }
                        });
                        // pad the group with empty cells so it fills whole grid rows
                        if (subArray != null && subArray.length() > 0) {
                            // Example: 6 teams give (4 - 6 % 4) % 4 = 2 blank cells, and 8 teams
                            // give (4 - 0) % 4 = 0. The outer modulo keeps a full group from
                            // getting a whole blank row, and null or empty groups get no padding.
                            int addCount = (COLUNM - subArray.length() % COLUNM)
                                    % COLUNM;
                            for (int i = 0; i < addCount; i++) {
                                list.add(Team.empty(groupName));
                            }
                        }
                    }
                });
                adapter.refreshData(list);
            } else {
                toShow(msg);
            }
            handler.sendEmptyMessage(0);
        }
    };

    private SelectInterface selectInterface = new SelectInterface() {
        @Override
        public void select(int id, String teamName) {
            // Kept so that the success callback knows which id to store as the host team.
            hostTeamId = id;
            params.put("teamid", id);
            requestData("fav_team", "提交中，请稍候...", focusRequestCallBack);
        }
    };

    private TRequestCallBack focusRequestCallBack = new TRequestCallBack() {
        @Override
        public void callBack(JSONObject jData, JSONArray jArray, String msg, boolean is_success) {
            if (is_success) {
                // Updates the global host team in place, redraws the rows, and then tells other
                // screens that the host team and the user info changed.
                global.hostTeam().team_id = hostTeamId;
                adapter.notifyDataSetChanged();
                eventBus.post(new UpdateTypeModel(false,
                        UpdateType.HOST_TEAM_CHANGE));
                eventBus.post(new UpdateTypeModel(false,
                        UpdateType.REQUEST_RE_QUERY_USER_INFO));
                new CustomDialog.Builder(mContext)
                        .setTitle("温馨提示")
                        .setMessage("您已经成功选择主队，回到主页可以看到当前主队赛事信息")
                        .setConfirmText("回到主页")
                        .setCancelText("取消")
                        .callBack(new CallBackInterface() {
                            @Override
                            public void callback(boolean result) {
                                // Only the confirm button ("回到主页", back to home) clears the stack.
                                // Cancel leaves the user on this list.
                                if (result) {
                                    global.clearStacks(OperationType.CHOICE_HOST_TEAM);
                                }
                            }
                        }).createDialog().show();
            } else {
                toShow(msg);
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Leaves the CHOICE_HOST_TEAM stack before the base teardown, so the stack no longer holds
        // this destroyed activity.
        global.removeStack(OperationType.CHOICE_HOST_TEAM, this);
        super.onDestroy();
    }
}
