/*
 * Lists the user's purchase records in a pull-to-refresh list loaded from "buylog". A pull-down
 * requests the first page and its response replaces the list; a pull-up requests further records
 * and its response is added after them. The adapter and the activity share one list, which is
 * passed back to the adapter after each successful load.
 */
package com.rallerel.microstep.main.mine;

import android.os.Bundle;
import android.widget.ListView;

import com.rallerel.microstep.base.BaseActivity;
import com.rallerel.microstep.inteface.JsonInterface;
import com.rallerel.microstep.inteface.TRequestCallBack;
import com.rallerel.microstep.main.mine.adapter.MyTradeAdapter;
import com.rallerel.microstep.main.mine.model.MyTrade;
import com.rallerel.microstep.thirdparty.pullToRefresh.PullToRefreshBase;
import com.rallerel.microstep.thirdparty.pullToRefresh.PullToRefreshListView;
import com.rallerel.microstep.util.Utils;
import com.valvirix.weibuyundong.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyTradeActivity extends BaseActivity implements PullToRefreshBase.OnPullRefreshListener<ListView> {

    private List<MyTrade> list = new ArrayList<MyTrade>();
    private MyTradeAdapter adapter;

    /**
     * setContentView comes before super.onCreate, so the layout is in place when the base class's
     * onCreate runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.normal_act_layout);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViewAfterOnCreate() {
        this.refresh_list = findById(R.id.refresh_list);
        refresh_list.setOnRefreshListener(this);
        Utils.initListView(refresh_list, screen_width, mContext);
        getLeftTV().setOnClickListener(this);
        setTitleStr("购买记录");
    }

    @Override
    public void initDataAfterOnCreate() {
        adapter = new MyTradeAdapter(mContext, list);
        refresh_list.setAdapter(adapter);
        // Starts the initial load via the refresh listener instead of calling requestFirstData
        // here.
        refresh_list.setRefreshing();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        pull_down = true;
        requestFirstData("buylog", requestCallBack);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        pull_down = false;
        requestMoreData("buylog", requestCallBack);
    }

    private TRequestCallBack requestCallBack = new TRequestCallBack() {

        @Override
        public void callBack(JSONObject jData, JSONArray jArray, String msg, boolean success) {
            if (success) {
                // Only a pull-down clears the list; after a pull-up the new records are appended
                // to those already shown.
                if (pull_down) {
                    list.clear();
                }
                // Parses every element into a MyTrade in the order received and stores the
                // helper's boolean result in has_more.
                has_more = Utils.JSonArray(jArray, records_of_page, new JsonInterface() {

                    @Override
                    public void parse(JSONObject jData, int index) {
                        list.add(MyTrade.parse(jData));
                    }
                });
                adapter.refreshData(list);
            } else {
                toShow(msg);
            }
            // Runs whether the request succeeded or failed, so the handler is always notified
            // after a load.
            handler.sendEmptyMessage(0);
        }

    };

}
