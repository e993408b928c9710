/*
 * Pull-to-refresh list of arena matches for the one date given in the fragment's arguments. The
 * first pull-down loads page one and appends it in order. Later pull-downs go through
 * requestLessData and put their items at the top. Pull-ups load more and append at the bottom.
 * Each Dojo's showTitle marks where a match-name header is drawn. The fragment subscribes to
 * eventBus from its view setup until onDestroy, and redraws the list on GUESS_INVEST_SUCCESS.
 */
package com.rallerel.microstep.main.home;

import android.os.Bundle;
import android.widget.ListView;

import com.rallerel.microstep.adapter.DojoAdapter;
import com.rallerel.microstep.base.BaseFragment;
import com.rallerel.microstep.inteface.JsonInterface;
import com.rallerel.microstep.inteface.TRequestCallBack;
import com.rallerel.microstep.model.Dojo;
import com.rallerel.microstep.model.UpdateTypeModel;
import com.rallerel.microstep.thirdparty.pullToRefresh.PullToRefreshBase;
import com.rallerel.microstep.thirdparty.pullToRefresh.PullToRefreshListView;
import com.rallerel.microstep.util.Utils;
import com.valvirix.weibuyundong.R;

import de.greenrobot.event.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DojoFrag extends BaseFragment implements PullToRefreshBase.OnPullRefreshListener<ListView> {

	private DojoAdapter adapter;
	private String dateStr;
	private List<Dojo> list = new ArrayList<Dojo>();
	/**
	 * Set just before each request and read in the callback to choose top insertion or bottom
	 * append; it is null until the first pull.
	 */
	private Boolean pullDown;
	/**
	 * Stays true until the first successful pull-down reply, which picks requestFirstData over
	 * requestLessData.
	 */
	private boolean firstIn = true;
	/**
	 * Holds the match name of the last item appended at the bottom; both append paths share it.
	 */
	private String lastTitleStr = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentLayout(R.layout.normal_list_layout);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViewAfterOnCreate() {
		refresh_list = findById(R.id.refresh_list);
		Utils.initListViewGuess(refresh_list, screen_width, mContext);

		refresh_list.setOnRefreshListener(this);
		eventBus.register(this);
	}

	@Override
	public void initDataAfterOnCreate() {
		// The "date" argument is set by DojoActivity.addArgs.
		dateStr = getArguments().getString("date");
		adapter = new DojoAdapter(mContext, list);
		refresh_list.setAdapter(adapter);
		// setRefreshing starts the first load; the date goes into params for every arena request.
		refresh_list.setRefreshing();
		params.put("date", dateStr);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		pullDown = true;
		if (firstIn) {
			requestFirstData("arena", requestCallBack);
		} else {
			requestLessData("arena", requestCallBack);
		}
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		pullDown = false;
		requestMoreData("arena", requestCallBack);
	}

	private TRequestCallBack requestCallBack = new TRequestCallBack() {

		@Override
		public void callBack(JSONObject jData, final JSONArray jArray, String msg, boolean success) {
			if (success) {
				if (pullDown) {
					if (firstIn) {
						firstIn = false;
						Utils.JSonArray(jArray, records_of_page, new JsonInterface() {

							@Override
							public void parse(JSONObject jData, int index) {
								Dojo model = Dojo.parse(jData);
								// Names A, A, B give headers true, false, true: a header shows
								// only when the name changes.
								model.showTitle = !lastTitleStr.equals(model.match_name);
								lastTitleStr = model.match_name;
								list.add(model);
							}
						});
					} else {
						// Each parsed item is inserted at position 0 of the list. Into an empty
						// list the first one goes without a look at list.get(0). The item parsed
						// with index 0 always shows its header.
						Utils.JSonArrayReverse(jArray, records_of_page, new JsonInterface() {

							@Override
							public void parse(JSONObject jData, int index) {
								Dojo dojo = Dojo.parse(jData);
								String lastTitle = list.isEmpty() ? dojo.match_name : list.get(0).match_name;
								if (!lastTitle.equals(dojo.match_name) && index != jArray.length() - 1) {
									list.get(0).showTitle = true;
								}
								if (index == 0) {
									dojo.showTitle = true;
								}
								list.add(0, dojo);
							}
						});
						// An empty pull-down reply shows "no more data" and bumps current_page_up.
						if (jArray.length() == 0) {
							toShow("没有更多数据了");
							current_page_up++;
						}
					}
				} else {
					Utils.JSonArray(jArray, records_of_page, new JsonInterface() {

						@Override
						public void parse(JSONObject jData, int index) {
							Dojo model = Dojo.parse(jData);
							model.showTitle = !lastTitleStr.equals(model.match_name);
							lastTitleStr = model.match_name;
							list.add(model);
						}
					});
					// An empty pull-up reply shows "no more data" and steps current_page back by
					// one.
					if (jArray.length() == 0) {
						toShow("没有更多数据了");
						current_page--;
					}
				}
				// list is the same object the adapter was built with, and the adapter is refreshed
				// only on success.
				adapter.refreshData(list);
			} else {
				toShow(msg);
			}
			// Sent after every reply, success or failure.
			handler.sendEmptyMessage(0);
		}
	};

	@Override
	public void onDestroy() {
		// Pairs with the register call in initViewAfterOnCreate.
		eventBus.unregister(this);
		super.onDestroy();
	}

	@Subscribe
	public void onEvent(UpdateTypeModel typeModel) {
		// Only GUESS_INVEST_SUCCESS is handled; it redraws the current items without reloading
		// them.
		switch (typeModel.updateType) {
		case GUESS_INVEST_SUCCESS:
			adapter.notifyDataSetChanged();
			break;
		}
	}
}
