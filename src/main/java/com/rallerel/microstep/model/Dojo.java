/*
 * Describes one match offered for dojo play: ids, match and team names, logo URLs, start time,
 * whether the user guessed, a coin amount, scores, a live address and a letter count. parse copies
 * the *_m keys into the team A fields and the *_s keys into the team B fields, and converts the
 * start time to milliseconds.
 */
package com.rallerel.microstep.model;

import com.rallerel.microstep.enums.ResultType;
import com.rallerel.microstep.util.Const;

import java.io.Serializable;

import org.json.JSONObject;

public class Dojo implements Serializable {
	public int scheduleId;
	public String match_id;
	public String match_name;
	public String teamA_name;
	public String teamB_name;
	public String teamA_icon;
	public String teamB_icon;
	public int teamA_id, teamB_id;
	public long start_time;
	public boolean userHasGuess;
	public int coin_count, letter_num;
	public String score_m,  score_s;
    public String live_url;
    //	1： 胜利；2：失败；3：平局；4：无结果
	public ResultType resultType = ResultType.NO_RESULT;
	/**
	 * Not set by parse; false unless a caller sets it.
	 */
	public boolean showTitle = false;

	public static Dojo parse(JSONObject jData) {

		Dojo model = new Dojo();
		model.scheduleId = jData.optInt("scheduleid");
		model.match_id = jData.optString("id");
		model.teamA_id = jData.optInt("team_mid");
		model.match_name = jData.optString("matchname");
		model.teamA_name = jData.optString("team_m");
		model.teamA_icon = Const.REQUEST_URL + jData.optString("team_m_logo");
		model.teamB_id = jData.optInt("team_sid");
		model.teamB_name = jData.optString("team_s");
		model.teamB_icon = Const.REQUEST_URL + jData.optString("team_s_logo");
		// Seconds times 1000 gives milliseconds; a missing starttime gives 0.
		model.start_time = jData.optLong("starttime") * 1000;
		// A missing result defaults to 0 before ResultType.getType maps it.
		model.resultType = ResultType.getType(jData.optInt("result",0));
		// Only a hasguess value of 1 means the user already guessed.
		model.userHasGuess = jData.optInt("hasguess") == 1;
		model.coin_count = jData.optInt("gold");

		// Scores stay strings and read "-" when the key is missing.
		model.score_m = jData.optString("score_m", "-");
		model.score_s = jData.optString("score_s", "-");
		model.live_url = jData.optString("live_url");
		model.letter_num = jData.optInt("letter_num");

		return model;
	}
}
