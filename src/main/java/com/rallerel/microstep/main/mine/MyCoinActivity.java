/*
 * Shows the user's coin records from the mygold endpoint in a pull-to-refresh list. Pull down
 * fetches the first page and, on success, replaces the list; pull up fetches the next page and
 * appends to it. The adapter is built over the same list object and refreshed after each
 * successful page, while failures show the server message.
 */
package com.rallerel.microstep.main.mine;

import android.os.Bundle;
import android.widget.ListView;

import com.rallerel.microstep.base.BaseActivity;
import com.rallerel.microstep.inteface.JsonInterface;
import com.rallerel.microstep.inteface.TRequestCallBack;
import com.rallerel.microstep.main.mine.adapter.MyCoinAdapter;
import com.rallerel.microstep.main.mine.model.MyCoin;
import com.rallerel.microstep.thirdparty.pullToRefresh.PullToRefreshBase;
import com.rallerel.microstep.thirdparty.pullToRefresh.PullToRefreshListView;
import com.rallerel.microstep.util.Utils;
import com.valvirix.weibuyundong.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyCoinActivity extends BaseActivity implements PullToRefreshBase.OnPullRefreshListener<ListView> {
	private MyCoinAdapter adapter;
	private List<MyCoin> list = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so it is in place for whatever the base
		// onCreate does.
		setContentView(R.layout.normal_act_layout);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViewAfterOnCreate() {
		refresh_list = findById(R.id.refresh_list);
		refresh_list.setOnRefreshListener(this);
		Utils.initListView(refresh_list, screen_width, mContext);

		getLeftTV().setOnClickListener(this);
		setTitleStr("我的金币");
	}

	@Override
	public void initDataAfterOnCreate() {
		adapter = new MyCoinAdapter(mContext, list);
		refresh_list.setAdapter(adapter);
		refresh_list.setRefreshing();
	}

	private TRequestCallBack requestCallBack = new TRequestCallBack() {
		@Override
		public void callBack(JSONObject jData, JSONArray jArray, String msg, boolean success) {
			if (success) {
				if (pull_down) {
					list.clear();
				}
				has_more = Utils.JSonArray(jArray, records_of_page, new JsonInterface() {
					@Override
					public void parse(JSONObject jData, int index) {
						// Records are appended in server order; no id is tracked here.
						list.add(MyCoin.parse(jData));
					}
				});
				adapter.refreshData(list);
			} else {
				toShow(msg);
			}
			// Sent whether or not the request succeeded, so the handler's message 0 follows every
			// reply.
			handler.sendEmptyMessage(0);
		}
	};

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
