/*
 * Shows one tab of reward tasks in a pull-to-refresh list and lets the user claim a task's coins.
 * The task kind comes from the fragment's "type" argument and is kept in the shared request
 * params. A pull-down sends "mission", and its callback refills the list that the adapter shares.
 * Claiming through the adapter rewrites those params and sends "domission". On success it posts a
 * user-info re-query event and reloads the tab.
 */
package com.rallerel.microstep.main.mine;

import android.os.Bundle;
import android.widget.ListView;

import com.rallerel.microstep.base.BaseFragment;
import com.rallerel.microstep.enums.TaskType;
import com.rallerel.microstep.enums.UpdateType;
import com.rallerel.microstep.inteface.JsonInterface;
import com.rallerel.microstep.inteface.TRequestCallBack;
import com.rallerel.microstep.inteface.TaskInterface;
import com.rallerel.microstep.main.mine.adapter.TaskAdapter;
import com.rallerel.microstep.model.TaskModel;
import com.rallerel.microstep.model.UpdateTypeModel;
import com.rallerel.microstep.thirdparty.pullToRefresh.PullToRefreshBase;
import com.rallerel.microstep.thirdparty.pullToRefresh.PullToRefreshListView;
import com.rallerel.microstep.util.Utils;
import com.valvirix.weibuyundong.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TaskFrag extends BaseFragment implements
        PullToRefreshBase.OnPullRefreshListener<ListView> {

    private TaskAdapter adapter;
    /**
     * The adapter is given this same list instance, so the callbacks fill it in place and then ask
     * the adapter to redraw.
     */
    private List<TaskModel> list = new ArrayList<TaskModel>();

    /**
     * Defaults to daily tasks until the argument is read. It decides whether a claim sends a count
     * or a task id.
     */
    private TaskType taskType = TaskType.DAY_TASK;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentLayout(R.layout.normal_list_layout);
        super.onCreate(savedInstanceState);
    }

    public void initViewAfterOnCreate() {
        refresh_list = findById(R.id.refresh_list);
        Utils.initListView(refresh_list, screen_width, mContext);
        refresh_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refresh_list.setOnRefreshListener(this);
        refresh_list.setRefreshing();
    }

    @Override
    public void initDataAfterOnCreate() {
        // getArguments() is null when the fragment was created without a Bundle, so callers must
        // supply one. A missing "type" key reads as 0 and is mapped by TaskType.getType.
        taskType = TaskType.getType(getArguments().getInt("type"));
        adapter = new TaskAdapter(mContext, list, selectInterface, taskType);
        refresh_list.setAdapter(adapter);
        refresh_list.setRefreshing();
        // Later requests read "type" from the shared params, so the tab's value is stored here and
        // put back after each claim.
        params.put("type", taskType.getValue());
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        pull_down = true;
        requestData("mission", "", requestCallBack);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pulling up fetches nothing. It only posts message 0 to the handler, as the load callback
        // does when it finishes.
        pull_down = false;
        handler.sendEmptyMessage(0);
    }

    private TRequestCallBack requestCallBack = new TRequestCallBack() {
        @Override
        public void callBack(JSONObject jData, JSONArray jArray, String msg, boolean is_success) {
            if (is_success) {
                // Only a pull-down starts from an empty list. Otherwise parsed tasks are appended
                // after the existing ones.
                if (pull_down) {
                    list.clear();
                }
                Utils.JSonArray(jArray, records_of_page, new JsonInterface() {
                    @Override
                    public void parse(JSONObject jData, int index) {
                        TaskModel model = TaskModel.parse(jData);
                        list.add(model);
                    }
                });
                adapter.refreshData(list);
            } else {
                toShow(msg);
            }
            // Posted on both success and failure, so message 0 always follows a load.
            handler.sendEmptyMessage(0);
        }
    };

    private TaskInterface selectInterface = new TaskInterface() {
        @Override
        public void select(int code, TaskModel model) {
            // These keys overwrite the shared params. "type" becomes the task's own type, a daily
            // task sends its total_count, and any other kind sends its taskId.
            params.put("type", model.type);
            if (taskType == TaskType.DAY_TASK) {
                params.put("count", model.total_count);
            } else {
                params.put("id", model.taskId);
            }
            requestData("domission", "", completeRequestCallBack);
        }
    };

    private TRequestCallBack completeRequestCallBack = new TRequestCallBack() {
        @Override
        public void callBack(JSONObject jData, JSONArray jArray, String msg, boolean is_success) {
            if (is_success) {
                toShow("金币领取成功！");
                eventBus.post(new UpdateTypeModel(false,
                        UpdateType.REQUEST_RE_QUERY_USER_INFO));
                // The claim replaced "type" with the task's type, so the tab's type is restored
                // before the list is reloaded.
                params.put("type", taskType.getValue());
                requestData("mission", "", requestCallBack);
            } else {
                toShow(msg);
            }
        }
    };

}
