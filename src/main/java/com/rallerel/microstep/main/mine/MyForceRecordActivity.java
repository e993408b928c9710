/*
 * Shows a pull-to-refresh list of the user's martial hall records, with a header of win rate, wins
 * and total count. Both pull directions request the "comparelog" key and share requestCallBack,
 * and pull_down tells the callback whether to rebuild or extend the list. A pull-down response
 * rewrites the header, clears list and lastDateStr, then appends parsed records. Each record gets
 * a showDate flag that depends on the record before it.
 */
package com.rallerel.microstep.main.mine;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.rallerel.microstep.base.BaseActivity;
import com.rallerel.microstep.inteface.JsonInterface;
import com.rallerel.microstep.inteface.TRequestCallBack;
import com.rallerel.microstep.main.mine.adapter.MyForceRecordAdapter;
import com.rallerel.microstep.main.mine.model.FroceRecord;
import com.rallerel.microstep.thirdparty.pullToRefresh.PullToRefreshBase;
import com.rallerel.microstep.thirdparty.pullToRefresh.PullToRefreshListView;
import com.rallerel.microstep.util.Utils;
import com.valvirix.weibuyundong.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的武馆
 */
public class MyForceRecordActivity extends BaseActivity implements
        PullToRefreshBase.OnPullRefreshListener<ListView> {

    /**
     * Same list instance the adapter was built with; responses clear it only when pull_down is
     * set.
     */
    private List<FroceRecord> list = new ArrayList<FroceRecord>();
    private MyForceRecordAdapter adapter;
    /**
     * Remembers the date of the most recently appended record, including one from an earlier page,
     * so grouping continues across pull-ups.
     */
    private String lastDateStr = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view is set ahead of super.onCreate, so the layout exists before the base
        // class's onCreate code runs.
        setContentView(R.layout.act_normal_layout);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViewAfterOnCreate() {
        refresh_list = findById(R.id.refresh_list);
        refresh_list.setOnRefreshListener(this);
        Utils.initListView(refresh_list, screen_width, mContext);
        getLeftTV().setOnClickListener(this);
        setTitleStr("我的武馆");
        initHeaderView();
    }

    @Override
    public void initDataAfterOnCreate() {
        adapter = new MyForceRecordAdapter(mContext, list);
        refresh_list.setAdapter(adapter);
        refresh_list.setRefreshing();
        refresh_list.getRefreshableView().addHeaderView(headerView);
    }

    private LayoutInflater inflater;
    private View headerView;
    private TextView tv_one, tv_two, tv_three;

    private void initHeaderView() {
        inflater = LayoutInflater.from(mContext);
        // No parent is passed because the view becomes a ListView header in initDataAfterOnCreate.
        headerView = inflater.inflate(R.layout.header_records, null);
        tv_one = (TextView) headerView
                .findViewById(R.id.tv_one);
        tv_two = (TextView) headerView
                .findViewById(R.id.tv_two);
        tv_three = (TextView) headerView
                .findViewById(R.id.tv_three);
        // Same header layout as the dojo screen, given its own background colour and a hall
        // win-rate label.
        headerView.findViewById(R.id.view_parent).setBackgroundColor(
                getResources().getColor(R.color.force_recrod_header_bg));
        ((TextView) headerView.findViewById(R.id.tv_desc_one)).setText("武馆胜率");
        ((TextView) headerView.findViewById(R.id.tv_desc_two)).setText("获胜次数");
        ((TextView) headerView.findViewById(R.id.tv_desc_three)).setText("总次数");
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Marks the next response as a full reload, so the callback clears the list and refreshes
        // the header figures.
        pull_down = true;
        requestFirstData("comparelog", requestCallBack);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Clearing pull_down makes the callback append the next page and keep the current header
        // values.
        pull_down = false;
        requestMoreData("comparelog", requestCallBack);
    }

    private TRequestCallBack requestCallBack = new TRequestCallBack() {

        @Override
        public void callBack(JSONObject jData, JSONArray jArray, String msg,
                             boolean success) {
            if (success) {
                if (pull_down) {
                    // lastDateStr is reset here so the first record of the new list is not
                    // compared with the last date of the old one.
                    lastDateStr = "";
                    // Figures are read from the top-level object; for example, a win_rate of "40"
                    // is shown as "40%".
                    tv_one.setText(jData.optString("win_rate") + "%");
                    tv_two.setText(jData.optString("win_num"));
                    tv_three.setText(jData.optString("total"));
                    list.clear();
                }
                // The "data" array is parsed through Utils.JSonArray with records_of_page, and its
                // result is stored as has_more.
                has_more = Utils.JSonArray(
                        jData.optJSONArray("data"),
                        records_of_page,
                        new JsonInterface() {

                            @Override
                            public void parse(JSONObject jData, int index) {
                                FroceRecord model = FroceRecord.parse(jData);
                                // For dates X, X, X, Y the flags come out true, false, false,
                                // true, so only the first record of each date has showDate set.
                                model.showDate = !lastDateStr.equals(model.date);
                                list.add(model);
                                lastDateStr = model.date;
                            }
                        });
                adapter.refreshData(list);
            } else {
                toShow(msg);
            }
            // Sent on both the success and the failure branch, so the base handler is told after
            // every reply.
            handler.sendEmptyMessage(0);
        }
    };
}
