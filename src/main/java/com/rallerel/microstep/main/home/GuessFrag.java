/*
 * Shows one day's guess list in a pull-to-refresh ListView, loaded by the matchlist request for
 * the date in the fragment's arguments. The first pull-down fills the list in server order. Later
 * pull-downs fetch newer rows and put them on top, and pull-ups append further rows at the bottom.
 * pullDown and firstIn tell the shared callback which case it is handling, and a
 * GUESS_INVEST_SUCCESS event redraws the rows.
 */
package com.rallerel.microstep.main.home;

import android.os.Bundle;
import android.widget.ListView;

import com.rallerel.microstep.adapter.GuessAdapter;
import com.rallerel.microstep.base.BaseFragment;
import com.rallerel.microstep.inteface.JsonInterface;
import com.rallerel.microstep.inteface.TRequestCallBack;
import com.rallerel.microstep.model.Guess;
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

/**
 * 竞猜页面
 * 
 * */
public class GuessFrag extends BaseFragment implements
		PullToRefreshBase.OnPullRefreshListener<ListView> {

	private List<Guess> list = new ArrayList<Guess>();
	private GuessAdapter adapter;
	/**
	 * Set just before each request so the callback knows whether a pull-down or a pull-up produced
	 * the reply.
	 */
	private Boolean pullDown;
	private String dateStr;
	/**
	 * True until the first successful pull-down reply; it decides between requestFirstData and
	 * requestLessData.
	 */
	private boolean firstIn = true;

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
		// Registered here and unregistered in onDestroy, so events reach this fragment only while
		// it exists.
		eventBus.register(this);
	}

	@Override
	public void initDataAfterOnCreate() {
		// The date comes from GuessActivity.addArgs; getArguments must not be null here.
		dateStr = getArguments().getString("date");

		adapter = new GuessAdapter(mContext, list);
		refresh_list.setAdapter(adapter);

		refresh_list.setRefreshing();
		// Puts this page's date into params, next to the date read from the arguments.
		params.put("date", dateStr);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		pullDown = true;
		if (firstIn) {
			requestFirstData("matchlist", requestCallBack);
		} else {
			requestLessData("matchlist", requestCallBack);
		}
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		pullDown = false;
		requestMoreData("matchlist", requestCallBack);
	}

	private TRequestCallBack requestCallBack = new TRequestCallBack() {

		@Override
		public void callBack(JSONObject jData, JSONArray jArray, String msg,
				boolean success) {
			if (success) {
				// 下拉，首次按顺序排
				if (pullDown) {
					// firstIn is cleared only on success, so a failed first load is tried again as
					// a first load.
					if (firstIn) {
						firstIn = false;

						Utils.JSonArray(jArray, records_of_page,
								new JsonInterface() {

									@Override
									public void parse(JSONObject jData, int index) {
										list.add(Guess
												.parseForGuess(jData, global));
									}
								});

					} else {
						// 头部加载最新
						Utils.JSonArrayReverse(jArray, records_of_page,
								new JsonInterface() {

									@Override
									public void parse(JSONObject jData, int index) {
										// Reading the reply from its end and inserting each row at
										// index 0 keeps server order on top: [A, B, C] inserts C,
										// then B before it, then A first.
										list.add(0, Guess.parseForGuess(jData,
												global));
									}
								});

						// An empty reply to a pull-down shows a no-more-data toast and moves
						// current_page_up by one.
						if (jArray.length() == 0) {
							toShow("没有更多数据了");
							current_page_up++;
						}
					}

				} else {
					Utils.JSonArray(jArray, records_of_page,
							new JsonInterface() {

								@Override
								public void parse(JSONObject jData, int index) {
									list.add(Guess.parseForGuess(jData, global));
								}
							});

					// An empty reply to a pull-up shows the same toast and takes current_page back
					// by one.
					if (jArray.length() == 0) {
						toShow("没有更多数据了");
						current_page--;
					}

				}

				// The adapter always gets the same list object, so earlier rows stay and new ones
				// sit around them.
				adapter.refreshData(list);
			} else {
				toShow(msg);
			}
			// Sent on both success and failure.
			handler.sendEmptyMessage(0);

		}
	};

	@Override
	public void onDestroy() {
		eventBus.unregister(this);
		super.onDestroy();
	}

	/**
	 * Only GUESS_INVEST_SUCCESS is handled; rows are redrawn from the current list without a new
	 * request.
	 */
	@Subscribe
	public void onEvent(UpdateTypeModel typeModel) {
		switch (typeModel.updateType) {
		case GUESS_INVEST_SUCCESS:
			adapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}
}
