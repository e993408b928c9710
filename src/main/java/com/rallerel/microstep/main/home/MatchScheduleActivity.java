/*
 * Shows the match schedule list from the team_round request and scrolls it to the last listed
 * match that started before the screen opened. The callback fills the list and records that
 * position in todayIndex. It then posts a message to this activity's Handler.Callback, which does
 * the scroll.
 */
package com.rallerel.microstep.main.home;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;

import com.rallerel.microstep.adapter.MatchScheduleAdapter;
import com.rallerel.microstep.base.BaseActivity;
import com.rallerel.microstep.inteface.JsonInterface;
import com.rallerel.microstep.inteface.TRequestCallBack;
import com.rallerel.microstep.model.MatchSchedule;
import com.rallerel.microstep.util.Utils;
import com.valvirix.weibuyundong.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 赛程列表
 * 
 * **/
public class MatchScheduleActivity extends BaseActivity implements
		Handler.Callback {

	private ListView listView;

	private List<MatchSchedule> list = new ArrayList<MatchSchedule>();

	private MatchScheduleAdapter adapter;

	/**
	 * Taken when data loading starts; matches whose match_time is below it count as past.
	 */
	private long todayTime;

	/**
	 * Stays 0 when no match is in the past, so the list then opens at the top.
	 */
	private int todayIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.act_schedule_list);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViewAfterOnCreate() {
		listView = findById(R.id.lv_listview);
		getLeftTV().setOnClickListener(this);
		setTitleStr("赛程");
	}

	@Override
	public void initDataAfterOnCreate() {
		todayTime = Calendar.getInstance().getTimeInMillis();

		adapter = new MatchScheduleAdapter(mContext, list);
		listView.setAdapter(adapter);

		requestData("team_round", "", requestCallBack);
	}

	private TRequestCallBack requestCallBack = new TRequestCallBack() {

		@SuppressWarnings("unchecked")
		@Override
		public void callBack(JSONObject jData, JSONArray jArray, String msg,
				boolean success) {
			if (success) {
				has_more = Utils.JSonArray(jArray, records_of_page,
						new JsonInterface() {

							@Override
							public void parse(JSONObject jData, int index) {
								MatchSchedule schedule = MatchSchedule
										.parse(jData);
								// Each past match overwrites the index; with times [yesterday, two
								// days ago, tomorrow] it ends as 1, the last past match in reply
								// order rather than the latest one.
								if (schedule.match_time < todayTime) {
									todayIndex = index;
								}
								list.add(schedule);
							}
						});

				adapter.refreshData(list);
				// The scroll is posted to the message queue instead of done here, so it runs on a
				// later pass of the loop, after the adapter refresh.
				new Handler(MatchScheduleActivity.this).sendEmptyMessage(0);
			} else {
				toShow(msg);
			}
			handler.sendEmptyMessage(0);

		}
	};

	@Override
	public boolean handleMessage(Message msg) {
		listView.setSelection(todayIndex);
		return false;
	}

}
