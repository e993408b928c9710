/*
 * Builds one leaderboard row from JSON; the rank type decides which key holds the row's count.
 */
package com.rallerel.microstep.model;

import android.text.TextUtils;

import com.rallerel.microstep.enums.GenderType;
import com.rallerel.microstep.enums.RankType;
import com.rallerel.microstep.util.Const;

import org.json.JSONObject;

public class Rank {
    public String userId;
    public String name;
    public String icon_url;
    public String team_name;
    public String team_icon;
    public GenderType genderType = GenderType.MALE;
    public int count;
    public int rank_num;

    /**
     * rankType must not be null, because switching on a null enum throws NullPointerException.
     */
    public static Rank parseForFriend(JSONObject jData, RankType rankType){
        Rank model = new Rank();

        model.userId = jData.optString("userid");
        model.name = jData.optString("nickname");
        model.team_name = jData.optString("teamname");
        String teamIcon = jData.optString("teamicon");
        // team_icon stays null when teamicon is absent or empty. icon_url, by contrast, gets the
        // prefix in every case.
        if (!TextUtils.isEmpty(teamIcon)) {
            model.team_icon = Const.REQUEST_URL + teamIcon;
        }
        model.icon_url = Const.REQUEST_URL + jData.optString("avatar");
        // A missing sex falls back to code 1 before GenderType.getType maps it.
        model.genderType = GenderType.getType(jData.optInt("sex",1));
        // Friend and study ranks read count, force and dojo ranks read num, and tycoon reads gold;
        // any other type leaves count at 0.
        switch (rankType) {
            case FRIEND_RANK:
                model.count = jData.optInt("count");
                break;
            case STUDY_RANK:
                model.count = jData.optInt("count");
                break;
            case FORCE_RANK:
                model.count = jData.optInt("num");
                break;
            case DOJO_RANK:
                model.count = jData.optInt("num");
                break;
            case TYCOON_RANK:
                model.count = jData.optInt("gold");
                break;
        }
        // rank is read directly; a missing key gives 0.
        model.rank_num = jData.optInt("rank");
        return model;
    }

}
