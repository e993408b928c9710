/*
 * Builds a challenge letter from the Dojo passed under "data": it fills the match name, start time
 * and both teams, then adds seven guessing rows to linear_layout. Tapping an option opens a
 * confirm dialog that shows the cost and the coins left. Confirming posts "arena_letter" with
 * matchid, type and value. The tapped row's icon and coin label are kept in lastIconView and
 * lastTextView. On success the callback hides the coin label, shows the user's portrait in that
 * icon and posts a user-info re-query event.
 */
package com.rallerel.microstep.main.home;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallerel.microstep.base.BaseActivity;
import com.rallerel.microstep.dialog.CustomDialog;
import com.rallerel.microstep.enums.UpdateType;
import com.rallerel.microstep.inteface.CallBackInterface;
import com.rallerel.microstep.inteface.ItemViewInterface;
import com.rallerel.microstep.inteface.TRequestCallBack;
import com.rallerel.microstep.model.Dojo;
import com.rallerel.microstep.model.UpdateTypeModel;
import com.rallerel.microstep.thirdparty.customView.ChallengeItemView;
import com.rallerel.microstep.util.Utils;
import com.valvirix.weibuyundong.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChallengeLetterActivity extends BaseActivity {

	/**
	 * lastIconView and lastTextView are written in viewInterface.click and read in
	 * requestCallBack. A second tap before the first reply arrives replaces them.
	 */
	private ImageView iv_team1_icon, iv_team2_icon, lastIconView;
	private TextView tv_match_name, tv_start_time, tv_team1_name, tv_team2_name, lastTextView;
	private LinearLayout linear_layout;
	private Dojo model;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.act_challenge_letter);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViewAfterOnCreate() {
		linear_layout = findById(R.id.linear_layout);
		tv_match_name = findById(R.id.tv_match_name);
		tv_start_time = findById(R.id.tv_start_time);
		tv_team1_name = findById(R.id.tv_team1_name);
		tv_team2_name = findById(R.id.tv_team2_name);
		iv_team1_icon = findById(R.id.iv_team1_icon);
		iv_team2_icon = findById(R.id.iv_team2_icon);

		setTitleStr("下战书");
		getLeftTV().setOnClickListener(this);
	}

	@Override
	public void initDataAfterOnCreate() {
		// The caller must put a Dojo under "data"; every line below reads from it.
		model = (Dojo) intent.getSerializableExtra("data");

		tv_match_name.setText(model.match_name);
		tv_start_time.setText("开赛时间：" + Utils.getTimeStrShort(model.start_time));
		tv_team1_name.setText(model.teamA_name);
		tv_team2_name.setText(model.teamB_name);
		imageLoader.displayImage(model.teamA_icon, iv_team1_icon, Utils.getTeamIconOption());
		imageLoader.displayImage(model.teamB_icon, iv_team2_icon, Utils.getTeamIconOption());

		// Each row has option labels paired by position with values in content: team A's id for
		// home, 0 for a draw or "none", and team B's id for away. Each row passes 200 as
		// coin_count, and type numbers the rows 1 to 7.
		linear_layout.addView(generateView("全场胜负关系？", model.match_id, new String[] { "主队胜", "平局", "客队胜" }, new int[] {model.teamA_id, 0, model.teamB_id}, 200, 1, viewInterface));
		linear_layout.addView(generateView("上半场胜负关系？", model.match_id, new String[] { "主队胜", "平局", "客队胜" }, new int[] {model.teamA_id, 0, model.teamB_id}, 200, 2, viewInterface));
		linear_layout.addView(generateView("下半场胜负关系？", model.match_id, new String[] { "主队胜", "平局", "客队胜" }, new int[] {model.teamA_id, 0, model.teamB_id}, 200, 3, viewInterface));
		// For these three rows the order changes to home, away, none, so the value array becomes
		// {teamA_id, teamB_id, 0}.
		linear_layout.addView(generateView("第一个球来自于？", model.match_id, new String[] { "主队", "客队", "无进球" }, new int[] {model.teamA_id, model.teamB_id, 0}, 200, 4, viewInterface));
		linear_layout.addView(generateView("第一张黄牌来自于？", model.match_id, new String[] { "主队", "客队", "无黄牌" }, new int[] {model.teamA_id, model.teamB_id, 0}, 200, 5, viewInterface));
		linear_layout.addView(generateView("第一张红牌来自于？", model.match_id, new String[] { "主队", "客队", "无红牌" }, new int[] {model.teamA_id, model.teamB_id, 0}, 200, 6, viewInterface));
		// Odd pairs with 1 and even with 0.
		linear_layout.addView(generateView("总进球数猜单双？", model.match_id, new String[] { "奇", "偶" }, new int[] {1,0}, 200, 7, viewInterface));
	}

	/**
	 * Wraps one new ChallengeItemView around the row data and returns it for linear_layout.
	 */
	private ChallengeItemView generateView(String title, String matchId, String[] desc, int[] content, int coin_count, int type, ItemViewInterface itemViewInterface) {
		ChallengeItemView itemView = new ChallengeItemView(mContext);
		itemView.addDataView(title, model.match_id, desc, content, coin_count, type, itemViewInterface);
		return itemView;
	}

	private ItemViewInterface viewInterface = new ItemViewInterface() {

		@Override
		public void click(final ImageView iv_icon, TextView tv_coin, String title, String desc, final String matchId, final int type, final int value) {
			lastIconView = iv_icon;
			lastTextView = tv_coin;
			// The balance shown is computed before any request: with 1000 coins and a guessGold of
			// 200, the text reads "剩余800金币".
			new CustomDialog.Builder(mContext).setTitle("温馨提示").setMessage("战书内容："+ model.teamA_name + "VS" + model.teamB_name + "\n竞猜内容："+ title + "\n您押:" + desc + "\n竞猜消耗："+global.settingModel().guessGold + "金币，剩余" + (global.getRemainCoinCount()-global.settingModel().guessGold) + "金币")
					.callBack(new CallBackInterface() {
						
						@Override
						public void callback(boolean result) {
							// The request goes out only when the dialog reports a positive result.
							if (result) {
								params.put("matchid", matchId);
								params.put("type", type);
								params.put("value", value);
								requestData("arena_letter", "提交中，请稍候...", requestCallBack);
							}
						}
					}).createDialog().show();
		}
	};
	
	private TRequestCallBack requestCallBack = new TRequestCallBack() {
		
		@Override
		public void callBack(JSONObject jData, JSONArray jArray, String msg, boolean success) {
			if (success) {
				toShow("您已成功下");
				// Marks the row last tapped as taken: its coin label is hidden and its icon
				// becomes the user's round portrait.
				lastTextView.setVisibility(View.GONE);
				imageLoader.displayImage(global.getUserPortrait(), lastIconView, Utils.getRoundPortrait(mContext, 0));
				// Posts REQUEST_RE_QUERY_USER_INFO so subscribers can reload user info, such as
				// the coin balance.
				eventBus.post(new UpdateTypeModel(false, UpdateType.REQUEST_RE_QUERY_USER_INFO));
			}else{
				toShow(msg);
			}
		}
	};
}
