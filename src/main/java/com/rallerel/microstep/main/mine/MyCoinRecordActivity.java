/*
 * Lists the user's coin records page by page with pull-to-refresh, using the "mygold" request. A
 * pull down sets pull_down and requests the first page; on success the callback refills the header
 * totals and replaces the list. A pull up clears the flag, requests the next page and appends to
 * the list. The header built in initHeaderView shows current, earned and spent coins above the
 * records.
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
import com.rallerel.microstep.main.mine.adapter.MyCoinRecordAdapter;
import com.rallerel.microstep.main.mine.model.CoinRecord;
import com.rallerel.microstep.thirdparty.pullToRefresh.PullToRefreshBase;
import com.rallerel.microstep.thirdparty.pullToRefresh.PullToRefreshListView;
import com.rallerel.microstep.util.Utils;
import com.valvirix.weibuyundong.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的金币记录
 */
public class MyCoinRecordActivity extends BaseActivity implements PullToRefreshBase.OnPullRefreshListener<ListView> {


    private List<CoinRecord> list = new ArrayList<CoinRecord>();
    private MyCoinRecordAdapter adapter;
    private LayoutInflater inflater;
    private View headerView;
    private TextView tv_one, tv_two, tv_three;
    /**
     * Date of the last record added, used to decide whether the next record shows its date.
     */
    private String lastDateStr = "";

    private TRequestCallBack requestCallBack = new TRequestCallBack() {
        @Override
        public void callBack(JSONObject jData, JSONArray jArray, String msg, boolean success) {
            if (success) {
                // Only a first-page load resets the date tracker, updates the header totals and
                // clears the list; later pages append.
                if (pull_down) {
                    lastDateStr = "";
                    tv_one.setText(jData.optString("gold"));
                    tv_two.setText(jData.optString("total"));
                    tv_three.setText(jData.optString("used"));
                    list.clear();
                }

                has_more = Utils.JSonArray(jData.optJSONArray("data"), records_of_page, new JsonInterface() {
                    @Override
                    public void parse(JSONObject jData, int position) {
                        CoinRecord model = CoinRecord.parse(jData);
                        // A record shows its date only when it differs from the previous record's
                        // date: dates A, A, B give true, false, true. Because lastDateStr survives
                        // between pages, a page that starts with the same date as the previous
                        // page's last record does not repeat it.
                        model.showDate = !lastDateStr.equals(model.date);
                        list.add(model);
                        lastDateStr = model.date;
                    }
                });
                adapter.refreshData(list);
            } else {
                toShow(msg);
            }

            // Sent on success and failure alike.
            handler.sendEmptyMessage(0);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.act_normal_layout);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViewAfterOnCreate() {
        refresh_list = findById(R.id.refresh_list);
        refresh_list.setOnRefreshListener(this);
        Utils.initListView(refresh_list, screen_width, mContext);
        getLeftTV().setOnClickListener(this);
        setTitleStr("我的金币");
        initHeaderView();
    }

    @Override
    public void initDataAfterOnCreate() {
        adapter = new MyCoinRecordAdapter(mContext, list);
        refresh_list.setAdapter(adapter);

        // Puts the list into its refreshing state; the data itself is loaded through the pull
        // listener callbacks.
        refresh_list.setRefreshing();
        refresh_list.getRefreshableView().addHeaderView(headerView);
    }

    private void initHeaderView() {
        inflater = LayoutInflater.from(mContext);
        // Inflated with no parent; the three value views receive gold, total and used from each
        // first-page response.
        headerView = inflater.inflate(R.layout.header_records, null);
        tv_one = (TextView) headerView.findViewById(R.id.tv_one);
        tv_two = (TextView) headerView.findViewById(R.id.tv_two);
        tv_three = (TextView) headerView.findViewById(R.id.tv_three);

        headerView.findViewById(R.id.view_parent).setBackgroundColor(getResources().getColor(R.color.coin_recrod_header_bg));
        ((TextView) headerView.findViewById(R.id.tv_desc_one)).setText("金币数");
        ((TextView) headerView.findViewById(R.id.tv_desc_two)).setText("赚取金币");
        ((TextView) headerView.findViewById(R.id.tv_desc_three)).setText("消耗金币");
    }


    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        pull_down = true;
        requestFirstData("mygold", requestCallBack);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        pull_down = false;
        requestMoreData("mygold", requestCallBack);

    }
}
