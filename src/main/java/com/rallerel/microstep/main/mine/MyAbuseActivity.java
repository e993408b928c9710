/*
 * Shows records from the comparelog endpoint in a pull-to-refresh list. A pull down requests the
 * first page and clears the list on success; a pull up requests the next page and appends. The
 * adapter shares the same list and is refreshed after each successful page. The id of the very
 * first record loaded is kept and saved globally when the activity is destroyed.
 */
package com.rallerel.microstep.main.mine;

import android.os.Bundle;
import android.widget.ListView;

import com.rallerel.microstep.base.BaseActivity;
import com.rallerel.microstep.inteface.JsonInterface;
import com.rallerel.microstep.inteface.TRequestCallBack;
import com.rallerel.microstep.main.mine.adapter.MyAbuseAdapter;
import com.rallerel.microstep.main.mine.model.MyAbuse;
import com.rallerel.microstep.thirdparty.pullToRefresh.PullToRefreshBase;
import com.rallerel.microstep.thirdparty.pullToRefresh.PullToRefreshListView;
import com.rallerel.microstep.util.Utils;
import com.valvirix.weibuyundong.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyAbuseActivity extends BaseActivity implements PullToRefreshBase.OnPullRefreshListener<ListView> {
	private MyAbuseAdapter adapter;
	private List<MyAbuse> list = new ArrayList<>();
	// 第一次刷新就能看到最大ID，最后退出的时候，可以更新最大ID
	private int newestMaxId; // 记录最新一条的ID
	private boolean isFirstLoading = true; // 是第一次加载

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the layout exists before the base class onCreate runs.
		setContentView(R.layout.normal_act_layout);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViewAfterOnCreate() {
		refresh_list = findById(R.id.refresh_list);
		refresh_list.setOnRefreshListener(this);
		Utils.initListView(refresh_list, screen_width, mContext);

		getLeftTV().setOnClickListener(this);
		setTitleStr("找虐记录");
	}

	@Override
	public void initDataAfterOnCreate() {
		adapter = new MyAbuseAdapter(mContext, list);
		refresh_list.setAdapter(adapter);
		refresh_list.setRefreshing();
	}

	private TRequestCallBack requestCallBack = new TRequestCallBack() {
		@Override
		public void callBack(JSONObject jData, JSONArray jArray, String msg, boolean success) {
			if (success) {
				// pull_down is set by the last request issued, so this flag decides whether a
				// reply clears the list or appends to it.
				if (pull_down) {
					list.clear();
				}
				has_more = Utils.JSonArray(jArray, records_of_page, new JsonInterface() {
					@Override
					public void parse(JSONObject jData, int index) {
						MyAbuse model = MyAbuse.parse(jData, global);
						// isFirstLoading is never reset, so newestMaxId stays the id of the first
						// record of the first non-empty successful page, even after later
						// pull-downs.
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
			// Sent after success and failure alike.
			handler.sendEmptyMessage(0);
		}
	};

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		pull_down = true;
		requestFirstData("comparelog", requestCallBack);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		pull_down = false;
		requestMoreData("comparelog", requestCallBack);
	}

	@Override
	protected void onDestroy() {
		// If no record was ever loaded, the stored id stays.
		if (!isFirstLoading)
			global.setAbuseMaxId(newestMaxId);
		super.onDestroy();
	}
}
