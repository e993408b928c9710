/*
 * Shows one user's profile: avatar, name, gender, team badge, coin and win-rate figures, likes,
 * and a seven-bar chart of daily step counts for one week. initDataAfterOnCreate sends a "person"
 * request with targetid set. Its callback fills the profile and picks which action buttons show.
 * For another user it also fills stepsList from that response. For the signed-in user, a separate
 * "sportlog" request fills stepsList, and swipes on the chart page through it seven entries at a
 * time. Taps on the buttons send like, add-friend or challenge requests. When coins run short, the
 * store dialog leads to an order request and then a payment task.
 */
package com.rallerel.microstep.main.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.rallerel.microstep.base.BaseActivity;
import com.rallerel.microstep.dialog.CustomDialog;
import com.rallerel.microstep.dialog.StoreDialog;
import com.rallerel.microstep.enums.UpdateType;
import com.rallerel.microstep.inteface.CallBackInterface;
import com.rallerel.microstep.inteface.IndexInteface;
import com.rallerel.microstep.inteface.JsonInterface;
import com.rallerel.microstep.inteface.TRequestCallBack;
import com.rallerel.microstep.main.home.ImageBrowserActivity;
import com.rallerel.microstep.main.mine.model.FriendModel;
import com.rallerel.microstep.main.mine.model.MyStep;
import com.rallerel.microstep.model.Goods;
import com.rallerel.microstep.model.UpdateTypeModel;
import com.rallerel.microstep.util.Const;
import com.rallerel.microstep.util.GestureListener;
import com.rallerel.microstep.util.Utils;
import com.valvirix.weibuyundong.R;
import com.valvirix.weibuyundong.wxapi.GetPrepayIdTask;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserInfoDetailActivity extends BaseActivity {
	private BarChart mChart;
	private View view_top;
	private ImageView iv_portrait, iv_gender, iv_belong_team;
	private TextView tv_name, tv_coin_count, tv_win_rate, tv_dojo_win_rate, tv_most_of_day, tv_total_count,
			tv_days_of_last, tv_praise_count;
	private TextView tv_date_range, tv_week_total_count;
	private TextView tv_send_msg, tv_challenge, tv_add_friend;

	/**
	 * Replaced by the parsed "person" response. refreshOperationMenu and onClick read its userId,
	 * isFriend, isAddFriend and hasPK, so later callbacks change these flags and refresh the menu.
	 */
	private FriendModel friendModel = new FriendModel();

	/**
	 * X-axis labels, Monday to Sunday. Bar i always gets label i, whatever date its entry holds.
	 */
	private static final List<String> WEEKS_LIST = Arrays.asList("星期一", "星期二", "星期三", "星期四", "星期五", "星期六",
			"星期日");
	/**
	 * Each parsed entry goes in at index 0, so entries loaded later sit before earlier ones. The
	 * chart shows the slice starting at startPost.
	 */
	private List<MyStep> stepsList = new ArrayList<MyStep>();
	private static final int WEEK_COUNT = 7;
	/**
	 * Index in stepsList of the first bar shown. It starts at 0 and moves in steps of WEEK_COUNT.
	 */
	private int startPost;
	private int normalTextColor;
	private int colunmFillColor;
	private int colunmFillHilightColor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout and statusBgColor are set before super.onCreate is called, so the base class
		// sees these values during its own creation.
		setContentView(R.layout.act_user_info_detail);
		statusBgColor = R.color.mine_title_bar;
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViewAfterOnCreate() {
		mChart = findById(R.id.barChart);
		view_top = findById(R.id.view_top);
		iv_portrait = findById(R.id.iv_portrait);
		tv_name = findById(R.id.tv_name);
		iv_gender = findById(R.id.iv_gender);
		iv_belong_team = findById(R.id.iv_belong_team);

		tv_coin_count = findById(R.id.tv_coin_count);
		tv_win_rate = findById(R.id.tv_win_rate);
		tv_dojo_win_rate = findById(R.id.tv_dojo_win_rate);
		tv_most_of_day = findById(R.id.tv_most_of_day);
		tv_total_count = findById(R.id.tv_total_count);
		tv_days_of_last = findById(R.id.tv_days_of_last);
		tv_praise_count = findById(R.id.tv_praise_count);

		tv_date_range = findById(R.id.tv_date_range);
		tv_week_total_count = findById(R.id.tv_week_total_count);

		tv_send_msg = findById(R.id.tv_send_msg);
		tv_challenge = findById(R.id.tv_challenge);
		tv_add_friend = findById(R.id.tv_add_friend);

		iv_portrait.setOnClickListener(this);
		tv_send_msg.setOnClickListener(this);
		tv_challenge.setOnClickListener(this);
		tv_add_friend.setOnClickListener(this);
		tv_praise_count.setOnClickListener(this);
		getLeftTV().setOnClickListener(this);
	}

	@Override
	public void initDataAfterOnCreate() {
		userId = intent.getStringExtra("userId");
		// Decides two things: whether chart swiping is turned on, and which request supplies the
		// chart data.
		isSelf = global.getUserId().equals(userId);

		storeDialog = new StoreDialog(mContext, indexInteface);

		initChart(isSelf);
		view_top.setLayoutParams(Utils.getParamL_H(view_top, screen_width, 0.54));
		colunmFillColor = Color.rgb(172, 209, 248);
		colunmFillHilightColor = Color.rgb(104, 171, 244);
		normalTextColor = Color.rgb(67, 67, 67);

		mChart.setLayoutParams(Utils.getParamL_H(mChart, screen_width, 0.61));

		// The target id goes into the shared params map before requestData, which sends it with
		// the "person" request.
		params.put("targetid", userId);
		requestData("person", "", requestCallBackInfo);

		// The signed-in user's chart comes from paged "sportlog" data instead of the profile's
		// "data" array.
		if (isSelf) {
			this.requestFirstDataLoading("sportlog", "", requestCallBack);
		}
	}

	private TRequestCallBack requestCallBackInfo = new TRequestCallBack() {

		@Override
		public void callBack(JSONObject jData, JSONArray jArray, String msg,
				boolean success) {
			if (success) {
				friendModel = FriendModel.parseUserInfo(jData);
				friendModel.userId = userId;

				// 是否加入战队
				if (!TextUtils.isEmpty(jData.optString("teamicon"))) {
					iv_belong_team.setVisibility(View.VISIBLE);
					imageLoader.displayImage(Const.REQUEST_URL + jData.optString("teamicon"), iv_belong_team,
							Utils.getTeamIconOption());
				} else {
					iv_belong_team.setVisibility(View.GONE);
				}

				tv_coin_count.setText(jData.optString("gold"));
				tv_win_rate.setText(jData.optString("pk_rate") + "%");
				tv_dojo_win_rate.setText(jData.optString("arena_rate") + "%");
				tv_most_of_day.setText(jData.optString("maxcount"));
				tv_total_count.setText(jData.optString("totalcount"));
				tv_days_of_last.setText(jData.optString("allday"));
				tv_praise_count.setText(jData.optString("zan"));

				initUserInfo();

				// Every day entry is parsed. Only another user's entries are kept, because the
				// signed-in user's list is filled by requestCallBack instead.
				Utils.JSonArrayWeek(jData.optJSONArray("data"), records_of_page,
						new JsonInterface() {
							@Override
							public void parse(JSONObject stepData, int i) {
								MyStep model = MyStep.parse(stepData);
								if (!isSelf)
									stepsList.add(0, model);
							}
						});

				// Draws the first week (startPost 0) from the profile's entries.
				if (!isSelf)
					computeData();

			} else {
				toShow(msg);
			}
		}
	};

	private TRequestCallBack requestCallBack = new TRequestCallBack() {
		@Override
		public void callBack(JSONObject jData, JSONArray jArray, String msg,
				boolean success) {
			if (success) {
				// has_more keeps the paging result from Utils.JSonArrayWeek for later loads.
				has_more = Utils.JSonArrayWeek(jArray, records_of_page, 
						new JsonInterface() {
							@Override
							public void parse(JSONObject stepData, int i) {
								MyStep model = MyStep.parse(stepData);
								stepsList.add(0, model);
							}
						});

				// Redraws the window at the unchanged startPost. After a load, the new entries are
				// at the front of the list, so the window now shows them.
				computeData();
			} else {
				toShow(msg);
			}

			// Signals the inherited handler whether the request succeeded or failed.
			handler.sendEmptyMessage(0);
		}
	};

	public void initUserInfo() {
		imageLoader.displayImage(friendModel.icon_url, iv_portrait,
				Utils.getRoundPortrait(mContext, 0));
		tv_name.setText(friendModel.nickname);
		iv_gender.setImageResource(friendModel.genderType.getResId());

		refreshOperationMenu();
	}

	private void refreshOperationMenu() {
		// There are four cases. Viewing yourself, or a friend request already sent, hides all
		// three buttons. A friend you have already challenged gets only messaging. A friend not
		// yet challenged gets messaging and challenge. Anyone else gets add-friend only.
		if (friendModel.userId.equals(global.getUserId()) || (!friendModel.isFriend && friendModel.isAddFriend)) {
			tv_send_msg.setVisibility(View.GONE);
			tv_challenge.setVisibility(View.GONE);
			tv_add_friend.setVisibility(View.GONE);
		} else if (friendModel.isFriend) {
			if (friendModel.hasPK) {
				tv_send_msg.setVisibility(View.VISIBLE);
				tv_challenge.setVisibility(View.GONE);
				tv_add_friend.setVisibility(View.GONE);
			} else {
				tv_send_msg.setVisibility(View.VISIBLE);
				tv_challenge.setVisibility(View.VISIBLE);
				tv_add_friend.setVisibility(View.GONE);
			}
		} else {
			tv_send_msg.setVisibility(View.GONE);
			tv_challenge.setVisibility(View.GONE);
			tv_add_friend.setVisibility(View.VISIBLE);
		}
	}

	private TRequestCallBack priaseRequestCallBack = new TRequestCallBack() {

		@Override
		public void callBack(JSONObject jData, JSONArray jArray, String msg,
				boolean success) {
			if (success) {
				toShow("您已成功点赞");
				tv_praise_count.setText(jData.optString("zan"));
			} else {
				toShow(msg);
			}
		}
	};

	private TRequestCallBack addFriendRequestCallBack = new TRequestCallBack() {

		@Override
		public void callBack(JSONObject jData, JSONArray jArray, String msg,
				boolean success) {
			if (success) {
				toShow("已请求添加好友");
				// Marks the request as pending, so refreshOperationMenu hides the add-friend
				// button.
				friendModel.isAddFriend = true;
				refreshOperationMenu();
			} else {
				toShow(msg);
			}
		}
	};

	private TRequestCallBack forceRequestCallBack = new TRequestCallBack() {

		@Override
		public void callBack(JSONObject jData, JSONArray jArray, String msg,
				boolean success) {
			if (success) {
				// Posts an event asking for the user info to be queried again, and stores the
				// remaining count the server returned.
				eventBus.post(new UpdateTypeModel(true, UpdateType.REQUEST_RE_QUERY_USER_INFO));
				global.setRemainGuessCount(jData.optInt("compare_count"));

				// Setting hasPK makes refreshOperationMenu drop the challenge button. iswin == 1
				// picks the win dialog; any other value shows the loss dialog with the same
				// "change" amount.
				friendModel.hasPK = true;
				if (jData.optInt("iswin") == 1) {
					new CustomDialog.Builder(mContext).setTitle("温馨提示").setMessage("恭喜，您挑战成功\n获得" + jData.optInt("change") + "个金币")
							.createDialog().show();
				} else {
					new CustomDialog.Builder(mContext).setTitle("温馨提示").setMessage("很遗憾，你挑战失败\n损失" + jData.optInt("change") + "个金币")
							.createDialog().show();
				}

				refreshOperationMenu();
			} else {
				toShow(msg);
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_portrait: {
			intent = new Intent(mContext, ImageBrowserActivity.class);
			intent.putExtra("url", friendModel.icon_url);
			Utils.toFadeIn(mContext, intent, false);
		}
			break;
		case R.id.tv_praise_count: {
			// Liking yourself shows a message and returns before super.onClick.
			if (friendModel.userId.equals(global.getUserId())) {
				toShow("您不能给自己点赞");
				return;
			} else {
				requestData("zan", "", priaseRequestCallBack);
			}
		}
			break;
		case R.id.tv_send_msg:
			RongIM.getInstance().startPrivateChat(this, friendModel.userId, friendModel.nickname);
			break;
		case R.id.tv_challenge:
			// If the coin balance is below the compareAddgold setting, a recharge prompt is shown
			// instead of sending the challenge. Confirming it opens the store dialog.
			if (global.getRemainCoinCount() < global.settingModel().compareAddgold) {
				new CustomDialog.Builder(mContext).setTitle("温馨提示")
						.setMessage("金币不足" + global.settingModel().compareAddgold + "金币，请充值")
						.setConfirmText("充值").callBack(new CallBackInterface() {
							@Override
							public void callback(boolean result) {
								if (result) {
									storeDialog.showDialog();
								}
							}
						}).createDialog().show();
				return;
			} else {
				params.put("uid", friendModel.userId);
				requestData("compare", "挑战中，请稍候..", forceRequestCallBack);
			}
			break;
		case R.id.tv_add_friend: {
			params.put("friendid", friendModel.userId);
			requestData("add_friend", "请求中，请稍候..",
					addFriendRequestCallBack);
		}
			break;
		default:
			break;
		}
		// Reached by every branch except the two early returns, so the base class still handles
		// clicks such as the left title button.
		super.onClick(v);
	}

	private StoreDialog storeDialog;

	private void initChart(boolean isSelf) {
		mChart.setDragEnabled(false);
		mChart.setScaleEnabled(false);
		mChart.setDoubleTapToZoomEnabled(false);
		mChart.setDrawBarShadow(false);
		mChart.setDrawValueAboveBar(true);
		mChart.setDescription("");
		mChart.setBackgroundColor(getResources().getColor(R.color.chart_bg));
		mChart.getXAxis().setTextColor(getResources().getColor(R.color.text_lighter));
		XAxis xAxis = mChart.getXAxis();
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setDrawGridLines(true);
		mChart.getLegend().setEnabled(false);

		YAxis left = mChart.getAxisLeft();
		left.setDrawGridLines(false);
		left.setDrawLabels(false); // no axis labels
		// Both Y axes start at 0, so a day with zero steps draws a bar of zero height.
		left.setAxisMinValue(0f);

		YAxis right = mChart.getAxisRight();
		right.setDrawGridLines(false);
		right.setDrawLabels(false); // no axis labels
		right.setAxisMinValue(0f);

		mChart.setLongClickable(true);
		// 查看好友站街数据时取消滑动切换
		if (isSelf)
			mChart.setOnTouchListener(new MyGestureListener(mContext));
	}

	private void refreshData(List<Integer> list, int maxCount, int todayIndex) {
		List<Integer> colors = new ArrayList<Integer>();
		List<Integer> colorsText = new ArrayList<Integer>();
		for (int i = 0; i < list.size(); i++) {
			// Only the bar at todayIndex gets the highlight colour, for both its fill and its
			// value text. With todayIndex -1, no bar is highlighted.
			colors.add(i == todayIndex ? colunmFillHilightColor : colunmFillColor);
			colorsText.add(i == todayIndex ? colunmFillHilightColor : normalTextColor);
		}
		// In this chart library, value labels are drawn only while the entry count stays below
		// this limit. maxCount is at least 0, so the limit is at least 20, which is above the
		// seven bars drawn here.
		mChart.setMaxVisibleValueCount(maxCount + 20);

		ArrayList<BarEntry> barEntries = new ArrayList<BarEntry>();
		for (int i = 0; i < list.size(); i++) {
			// The entry's value is the step count and its x index is its position in the week.
			barEntries.add(new BarEntry(list.get(i), i));
		}
		BarDataSet barDataSet = new BarDataSet(barEntries, "DataSet");

		barDataSet.setBarSpacePercent(45f); // 设置间距
		barDataSet.setColors(colors);
		barDataSet.setValueTextColors(colorsText);
		barDataSet.setHighlightEnabled(false);

		ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
		dataSets.add(barDataSet);

		BarData data = new BarData(WEEKS_LIST, dataSets);
		data.setValueTextSize(10f);
		data.setValueFormatter(new ValueFormatter() {
			@Override
			public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
				// Formats the entry's own value through Utils.formate, rather than the float
				// argument.
				return Utils.formate(entry.getVal());
			}
		});
		mChart.setData(data);
		mChart.invalidate();
		mChart.animateY(1000);
	}

	private void computeData() {
		// Set to the position of today's entry within the window, or left at -1 when today is not
		// in it.
		int todayIndex = -1;
		List<Integer> list = new ArrayList<Integer>();
		StringBuffer dateRange = new StringBuffer();
		// This step needs stepsList to hold at least startPost + WEEK_COUNT entries. For example,
		// with startPost 7 it reads entries 7 to 13, and if entry 9 is today, todayIndex becomes
		// 2.
		for (int i = startPost; i < startPost + WEEK_COUNT; i++) {
			list.add(stepsList.get(i).step_count);
			if (Utils.isToday(stepsList.get(i).occurred_time))
				todayIndex = i - startPost;
		}

		// The range label runs from the date of the window's first entry to the date of its
		// seventh entry, which is startPost + 6.
		dateRange.append(Utils.getDateMonthDayEnStr(stepsList.get(startPost).occurred_time)).append(" - ")
				.append(Utils.getDateMonthDayEnStr(stepsList.get(startPost + WEEK_COUNT - 1).occurred_time));
		tv_date_range.setText(dateRange.toString());

		int maxCount = 0;
		int weekTotalCount = 0;
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i) > maxCount)
				maxCount = list.get(i);
			weekTotalCount += list.get(i);
		}
		tv_week_total_count.setText(String.valueOf(weekTotalCount));
		refreshData(list, maxCount, todayIndex);
	}

	// ----------------左右滑动-------------
	private class MyGestureListener extends GestureListener {

		public MyGestureListener(Context context) {
			super(context);
		}

		@Override
		public boolean left() {
			// The window moves forward only when more than seven entries remain past startPost.
			// Example: with 21 entries, startPost 7 moves to 14. At 14, only 7 remain, so the "no
			// more data" message shows instead.
			if ((stepsList.size() - startPost) > WEEK_COUNT) {
				startPost += WEEK_COUNT;
				computeData();
			} else {
				toShow("没有更多数据了");
			}
			return super.left();
		}

		@Override
		public boolean right() {
			// When startPost is below 7, there is no full earlier window, so the next page is
			// requested. Its callback adds entries at the front and redraws at the same startPost.
			// Otherwise the window steps back seven entries.
			if (startPost < WEEK_COUNT) {
				requestMoreDataLoading("sportlog", "", requestCallBack);
			} else {
				startPost -= WEEK_COUNT;
				computeData();
			}
			return super.right();
		}
	}

	private String userId;
	private boolean isSelf;
	private IndexInteface indexInteface = new IndexInteface() {

		@Override
		public void callBack(int index, final String text) {
			// 购买商品
			final Goods model = global.getGoodList().get(index);
			// index selects the product from global.getGoodList() for the price and coin text.
			// text becomes the order "id" only if the user confirms.
			new CustomDialog.Builder(mContext)
					.setTitle("温馨提示")
					.setMessage(
							mContext.getString(R.string.buy_args,
									model.price, model.coin_num))
					.callBack(new CallBackInterface() {
						@Override
						public void callback(boolean result) {
							if (result) {
								params.put("id", text);
								requestData("createorder", "",
										requestCallBackOrder);
							}
						}
					}).createDialog().show();
			// The store dialog closes as soon as a product is picked, whether the purchase is then
			// confirmed or cancelled.
			storeDialog.dismiss();
		}
	};

	private TRequestCallBack requestCallBackOrder = new TRequestCallBack() {
		@Override
		public void callBack(JSONObject jData, JSONArray jArray, String msg,
				boolean success) {
			if (success) {
				// The returned order id, amount, name and url are passed to GetPrepayIdTask, which
				// takes the current activity as its context.
				GetPrepayIdTask getPrepayId = new GetPrepayIdTask(
						jData.optString("orderid"),
						jData.optLong("money"),
						jData.optString("name"),
						jData.optString("url"),
						(Activity) mContext);
				// Each order starts the task on a newly created cached thread pool.
				getPrepayId.executeOnExecutor(Executors.newCachedThreadPool());
			} else {
				toShow(msg);
			}
		}
	};
}
