/*
 * Builds a guessable match from JSON and needs the shared Global for its settings. Besides copying
 * ids, names, logos and coins, it derives the guess deadline from the start time and the
 * configured limit and formats the score line. When the user has guessed, it also records whether
 * that guess matched the real result.
 */
package com.rallerel.microstep.model;

import com.rallerel.microstep.enums.ResultType;
import com.rallerel.microstep.readwrite.Global;
import com.rallerel.microstep.util.Const;

import org.json.JSONObject;

public class Guess {

    public int id;
	public String match_id;
	public String match_name;
	public String teamA_name;
	public String teamB_name;
	public String teamA_icon;
	public String teamB_icon;
	public String teamA_id;
	public String teamB_id;
    public String scoreRatio;
	public long start_time;
	public long end_time;
	public boolean userHasGuess;
	public int coin_count, changegold;
    //1： 胜利；2：失败；3：平局；4：无结果
	public ResultType resultType = ResultType.NO_RESULT, guessResultType = ResultType.NO_RESULT;
    //是否猜中了
    public boolean guessSuccess;

	/**
	 * global must not be null, because its settingModel supplies guessLimittime in milliseconds.
	 */
	public static Guess parseForGuess(JSONObject jData,Global global) {

		Guess model = new Guess();
        // id and match_id both come from the id key, one as an int and one as text.
        model.id = jData.optInt("id");
		model.teamA_id = jData.optString("team_mid");
		model.match_id = jData.optString("id");
		model.match_name = jData.optString("matchname");
		model.teamA_name = jData.optString("team_m");
		model.teamA_icon = Const.REQUEST_URL + jData.optString("team_m_logo");
		model.teamB_id = jData.optString("team_sid");
		model.teamB_name = jData.optString("team_s");
		model.teamB_icon = Const.REQUEST_URL + jData.optString("team_s_logo");
		model.start_time = jData.optLong("starttime") * 1000;
        // The deadline is the start minus the limit. A start of 10,000,000 ms with the default
        // 30-minute limit of 1,800,000 ms gives 8,200,000 ms.
        model.end_time = model.start_time - global.settingModel().guessLimittime;
        model.resultType = ResultType.getType(jData.optInt("result",0));
        model.guessResultType = ResultType.getType(jData.optInt("myresult",0));
		model.userHasGuess = jData.optInt("hasguess") == 1;
        // Without a guess, guessSuccess stays false even if both result types are equal.
        if (model.userHasGuess) {
            model.guessSuccess = model.resultType == model.guessResultType;
        }
		model.coin_count = jData.optInt("gold");
        // Scores 2 and 1 give "2 : 1"; missing scores give "0 : 0".
        model.scoreRatio = jData.optInt("score_m",0) + " : " + jData.optInt("score_s",0);
		model.changegold = jData.optInt("changegold");

		return model;
	}
}
