/*
 * Shows a pull-to-refresh list of the user's dojo match records under a header of win rate, wins
 * and total count. Pulling down calls requestFirstData and pulling up calls requestMoreData, both
 * with the "myarena" key, and both answer through requestCallBack, which reads pull_down to decide
 * whether to replace the list or append to it. A full reload rewrites the header figures, empties
 * list and resets lastDateStr. Each parsed record then gets a showDate flag before the list is
 * handed to the adapter.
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
import com.rallerel.microstep.main.mine.adapter.MyDojoRecordAdapter;
import com.rallerel.microstep.main.mine.model.DojoRecord;
import com.rallerel.microstep.thirdparty.pullToRefresh.PullToRefreshBase;
import com.rallerel.microstep.thirdparty.pullToRefresh.PullToRefreshListView;
import com.rallerel.microstep.util.Utils;
import com.valvirix.weibuyundong.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的道场
 */
public class MyDojoRecordActivity extends BaseActivity implements
        PullToRefreshBase.OnPullRefreshListener<ListView> {

    /**
     * Backing list shared with the adapter; it is cleared only on a pull-down response and
     * appended to on every successful response.
     */
    private List<DojoRecord> list = new ArrayList<DojoRecord>();
    private MyDojoRecordAdapter adapter;
    /**
     * Date of the last record appended, kept across pages so a record that continues the previous
     * page's date does not get showDate set again.
     */
    private String lastDateStr = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate so the content view is already in place when the
        // base class's onCreate runs.
        setContentView(R.layout.act_normal_layout);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViewAfterOnCreate() {
        refresh_list = findById(R.id.refresh_list);
        refresh_list.setOnRefreshListener(this);
        Utils.initListView(refresh_list, screen_width, mContext);
        getLeftTV().setOnClickListener(this);
        setTitleStr("我的道场");
        initHeaderView();
    }

    @Override
    public void initDataAfterOnCreate() {
        adapter = new MyDojoRecordAdapter(mContext, list);
        refresh_list.setAdapter(adapter);
        refresh_list.setRefreshing();
        refresh_list.getRefreshableView().addHeaderView(headerView);
    }

    private LayoutInflater inflater;
    private View headerView;
    private TextView tv_one, tv_two, tv_three;

    private void initHeaderView() {
        inflater = LayoutInflater.from(mContext);
        // Inflated with no parent because it is attached later as a list header rather than placed
        // into this layout.
        headerView = inflater.inflate(R.layout.header_records, null);
        tv_one = (TextView) headerView
                .findViewById(R.id.tv_one);
        tv_two = (TextView) headerView
                .findViewById(R.id.tv_two);
        tv_three = (TextView) headerView
                .findViewById(R.id.tv_three);
        // The shared header_records layout is tinted and labelled here for dojo figures; tv_one to
        // tv_three receive the values in requestCallBack.
        headerView.findViewById(R.id.view_parent).setBackgroundColor(
                getResources().getColor(R.color.dojo_recrod_header_bg));
        ((TextView) headerView.findViewById(R.id.tv_desc_one)).setText("道场胜率");
        ((TextView) headerView.findViewById(R.id.tv_desc_two)).setText("获胜次数");
        ((TextView) headerView.findViewById(R.id.tv_desc_three)).setText("总次数");
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // requestCallBack reads pull_down to decide that this response replaces the list and
        // header instead of appending.
        pull_down = true;
        requestFirstData("myarena", requestCallBack);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        pull_down = false;
        requestMoreData("myarena", requestCallBack);
    }

    private TRequestCallBack requestCallBack = new TRequestCallBack() {

        @Override
        public void callBack(JSONObject jData, JSONArray jArray, String msg,
                             boolean success) {
            if (success) {
                if (pull_down) {
                    // Header values come from the top-level response object, and win_rate gets a
                    // percent sign appended, so "62" shows as "62%".
                    tv_one.setText(jData.optString("win_rate") + "%");
                    tv_two.setText(jData.optString("win_num"));
                    tv_three.setText(jData.optString("total"));
                    // Resetting lastDateStr along with the list stops the new first record from
                    // being compared against a date from the discarded list.
                    lastDateStr = "";
                    list.clear();
                }
                // Utils.JSonArray walks the "data" array with records_of_page, and its boolean
                // result becomes has_more for the next pull-up.
                has_more = Utils.JSonArray(
                        jData.optJSONArray("data"),
                        records_of_page,
                        new JsonInterface() {

                            @Override
                            public void parse(JSONObject jData, int index) {
                                DojoRecord model = DojoRecord.parse(jData);
                                // showDate marks the first record of each run of equal dates:
                                // dates A, A, B give true, false, true, so the adapter can show
                                // one date per group.
                                model.showDate = !lastDateStr.equals(model.date);
                                list.add(model);
                                lastDateStr = model.date;
                            }
                        });
                adapter.refreshData(list);
            } else {
                toShow(msg);
            }
            // Message 0 goes to the base handler after every response, whether it succeeded or
            // failed.
            handler.sendEmptyMessage(0);
        }
    };
}
