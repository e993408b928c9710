/*
 * Maps one JSON entry of a match reward history into display fields: the opponent's nickname, a
 * short time from a seconds timestamp, the day, the amount as text, the avatar URL, the result
 * code, the reason and the source user id.
 */
package com.rallerel.microstep.main.mine.model;

import com.rallerel.microstep.enums.ResultType;
import com.rallerel.microstep.util.Const;
import com.rallerel.microstep.util.Utils;

import org.json.JSONObject;

public class FroceRecord {
	/*"data": [
			{
				"nickname": "测试数据",
					"isadd": 1,
					"gold": "200",
					"reason": "恭喜你获得2015/5/1友谊赛全场胜利奖励",
					"avatar": "/themes/default//images/userhead.jpg",
					"result": "2",
					"daytime": "2015-05-15",
					"updatetime": "1432106209"
			},*/

	public String userName;
	public String time;
	public String date;
	public String coin_count;
	public String icon_url;
    // 1： 胜利；2：失败；3：平局；4： 无结果
	public ResultType resultType = ResultType.NO_RESULT;
	public String desc;
	public String fromUserId;
	public boolean showDate = true;

	public static FroceRecord parse(JSONObject jData) {

		FroceRecord model = new FroceRecord();

		model.userName = jData.optString("nickname");
		// Seconds are scaled to milliseconds before formatting; a missing updatetime formats time
		// 0.
		model.time = Utils.getTimeStrShort(jData.optLong("updatetime") * 1000);
		model.date = jData.optString("daytime");
		model.coin_count = jData.optString("gold");
		model.icon_url = Const.REQUEST_URL + jData.optString("avatar");
		// No default is passed, so a missing result reaches ResultType.getType as 0 and replaces
		// the NO_RESULT initializer with whatever getType returns for 0.
		model.resultType = ResultType.getType(jData.optInt("result"));
		model.desc = jData.optString("reason");
		// fromUserId comes from the from key and is an empty string when that key is absent.
		model.fromUserId = jData.optString("from");

		return model;
	}
}
