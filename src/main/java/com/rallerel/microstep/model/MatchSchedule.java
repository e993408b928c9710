/*
 * Parses one match of a round schedule. The single matchtime value in seconds becomes milliseconds
 * and is used three ways: as a date string, as a short time string and as the raw match_time. Team
 * names, icon URLs built on Const.REQUEST_URL, integer scores, the weekday text and the result
 * code are copied alongside.
 */
package com.rallerel.microstep.model;

import com.rallerel.microstep.enums.ResultType;
import com.rallerel.microstep.util.Const;
import com.rallerel.microstep.util.Utils;

import org.json.JSONObject;

public class MatchSchedule {/*"roundname": "王者荣耀【第一届】",
    "team_m": "皇家马德里",
    "team_s": "巴伦西亚",
    "team_m_icon": "/themes/Application/Default/images/default.jpg",
    "team_s_icon": "/themes/Application/Default/images/default.jpg",
    "score_m": "1",
        "score_s": "1",
        "result": 3,
        "week": "星期二",
        "date": "20150505",
        "matchtime": "1433148728"*/

    public String title; //标题（多场比赛集中显示一个标题）
    //1： 胜利；2：失败；3：平局；4：无结果
    public ResultType resultType = ResultType.NO_RESULT;

    public String time;
    public String date;
    public String match_name;
    public long match_time;
    public String teamNameM;
    public String teamNameS;
    public String teamIconUrlM;
    public String teamIconUrlS;
    public int score_m;
    public int score_s;
    public String week;

    /**
     * title is left null; only the fields below are filled.
     */
    public static MatchSchedule parse(JSONObject jData){
        MatchSchedule model = new MatchSchedule();

        model.match_name = jData.optString("roundname");
        // All three reads use matchtime seconds times 1000. A value of 60 gives 60,000 ms for
        // date, time and match_time alike, and a missing key gives 0 for each.
        model.date = Utils.getDateCnStr(jData.optLong("matchtime") * 1000);
        model.time = Utils.getTimeStrShort(jData.optLong("matchtime") * 1000);
        model.match_time = jData.optLong("matchtime") * 1000;
        model.week = jData.optString("week");
        model.teamNameM = jData.optString("team_m");
        model.teamIconUrlM = Const.REQUEST_URL + jData.optString("team_m_icon");
        model.teamNameS = jData.optString("team_s");
        model.teamIconUrlS = Const.REQUEST_URL + jData.optString("team_s_icon");
        // Scores are parsed as ints here, so a missing score reads 0 rather than a dash as in
        // Dojo.
        model.score_m = jData.optInt("score_m");
        model.score_s = jData.optInt("score_s");
        model.resultType = ResultType.getType(jData.optInt("result",0));

        return model;
    }
}
