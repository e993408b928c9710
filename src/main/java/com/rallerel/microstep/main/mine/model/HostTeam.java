/*
 * Parses the user's home-team card: the team id and the ids of the two sides of its match, image
 * URLs built on Const.REQUEST_URL, names, the start time in milliseconds, both scores and the
 * result. The choice flag is derived last from the team id, so it shows whether the response named
 * a team at all.
 */
package com.rallerel.microstep.main.mine.model;

import com.rallerel.microstep.enums.ResultType;
import com.rallerel.microstep.util.Const;

import org.json.JSONObject;

public class HostTeam {
	public int team_id,team_m_id, team_s_id, team_score_m, team_score_s;
	public String team_image_d, team_m_icon, team_m_name_icon, team_s_icon, team_s_name_icon, team_name_m, team_name_s, team_m_mascot, team_s_mascot;
	public long match_starttime;
    //1：胜利，2：失败，3：平局，4：无结果
	public ResultType match_result = ResultType.NO_RESULT;

    //有主队id时为true
    public boolean choice;

	public static HostTeam parse(JSONObject jData) {

		HostTeam model = new HostTeam();

        // An explicit default of 0 marks a response without a team, and choice below depends on
        // it.
        model.team_id = jData.optInt("teamid",0);
		model.team_m_id = jData.optInt("team_m");
		model.team_s_id = jData.optInt("team_s");

		// Every image path gets the request prefix, including absent ones, so a missing key yields
		// the prefix alone.
		model.team_image_d = Const.REQUEST_URL + jData.optString("image_d");
		model.team_m_icon = Const.REQUEST_URL + jData.optString("team_m_icon");
		model.team_m_name_icon = Const.REQUEST_URL + jData.optString("team_m_nameicon");
		model.team_s_icon = Const.REQUEST_URL + jData.optString("team_s_icon");
		model.team_s_name_icon = Const.REQUEST_URL + jData.optString("team_s_nameicon");
		model.team_name_m = jData.optString("name_m");
		model.team_name_s = jData.optString("name_s");
		model.team_m_mascot = Const.REQUEST_URL + jData.optString("team_m_mascot");
		model.team_s_mascot = Const.REQUEST_URL + jData.optString("team_s_mascot");

        // starttime comes in seconds; for example, 1500 becomes 1,500,000 ms.
        model.match_starttime = jData.optLong("starttime") * 1000;
        model.team_score_m = jData.optInt("score_m");
		model.team_score_s = jData.optInt("score_s");
        model.match_result = ResultType.getType(jData.optInt("result",0));

        // True for any nonzero teamid; false when the key is missing or 0.
        model.choice = model.team_id != 0;

		return model;
	}
}
