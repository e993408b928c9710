/*
 * Builds one dojo history entry from a JSON object: it copies both team names and the status,
 * turns the seconds timestamp into a short time string, and resolves the result code and the
 * avatar URL.
 */
package com.rallerel.microstep.main.mine.model;

import com.rallerel.microstep.enums.ResultType;
import com.rallerel.microstep.util.Const;
import com.rallerel.microstep.util.Utils;

import org.json.JSONObject;

public class DojoRecord {
//	"team_m": "阿根廷",
//            "team_s": "德国",
//            "status": 1,
//            "avatar": "/themes/default//images/userhead.jpg",
//            "daytime": "2015-05-20",
//            "updatetime": 1432107713
	public String teamName1,teamName2;
	public String time,date;
	public int invest_coin;
	public int coin_change;
	public ResultType resutType;
	public String icon_url;
	/**
	 * title is not filled by parse and stays null unless a caller sets it.
	 */
	public String title;
	public int status;

	public boolean showDate = true;

	public static DojoRecord parse(JSONObject jData) {

		DojoRecord model = new DojoRecord();

		model.teamName1 = jData.optString("team_m");
		model.teamName2 = jData.optString("team_s");
		model.status = jData.optInt("status");

		// Seconds times 1000 gives the milliseconds that Utils.getTimeStrShort receives; a missing
		// updatetime gives 0.
		model.time = Utils.getTimeStrShort(jData.optLong("updatetime") * 1000);
		model.date = jData.optString("daytime");
		model.invest_coin = jData.optInt("gold");
		model.coin_change = jData.optInt("changegold");
		// A missing result key falls back to code 1 before ResultType.getType maps it.
		model.resutType = ResultType.getType(jData.optInt("result", 1));
		// The avatar path is appended to Const.REQUEST_URL, so an absent avatar still yields the
		// prefix alone.
		model.icon_url = Const.REQUEST_URL + jData.optString("avatar");
		return model;
	}
}
