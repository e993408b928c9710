/*
 * Turns one coin-history JSON entry into a display record: the seconds timestamp becomes a short
 * time string, the day, amount and reason are copied as text, and an integer flag marks gains.
 */
package com.rallerel.microstep.main.mine.model;

import com.rallerel.microstep.util.Utils;

import org.json.JSONObject;

public class CoinRecord {
	/*""daytime": "2015-03-12",
            "reason": "6月1日登录原力获取乐币",
            "gold": "8",
            "isstudy": "0",
            "updatetime": 1433148728*/
	public String time;
	public String date;
	public String desc;
	public String coin_count;

	/**
	 * Not touched by parse; stays true unless a caller clears it.
	 */
	public boolean showDate = true;
	public boolean isAdd = false;

	public static CoinRecord parse(JSONObject jData) {

		CoinRecord model = new CoinRecord();

		// updatetime is in seconds, so it is scaled to milliseconds before formatting; a missing
		// key gives 0.
		model.time = Utils.getTimeStrShort(jData.optLong("updatetime") * 1000);
		model.date = jData.optString("daytime");
		model.coin_count = jData.optString("gold");
		model.desc = jData.optString("reason");
		// Only an isadd value of 1 counts as a gain; a missing key or any other value leaves isAdd
		// false.
		model.isAdd = jData.optInt("isadd",0) == 1;

		return model;
	}
}
