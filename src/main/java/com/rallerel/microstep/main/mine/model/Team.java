/*
 * Represents a team entry in a grouped list. The entry is either parsed from JSON or created as an
 * empty placeholder that carries only its group name.
 */
package com.rallerel.microstep.main.mine.model;

import com.rallerel.microstep.util.Const;

import org.json.JSONObject;

public class Team {
	public String team_name;
	public String team_img;
	public String team_icon;
    public int team_id;
    public String grou_name;
    /**
     * Neither factory sets this; it stays false until a caller changes it.
     */
    public boolean showGroupName = false;
    public boolean empty = true;
	/*"teamname": "test",
			"teamicon": "/themes/Application/Default/images/userhead.jpg",
			"image_d": "/themes/Application/Default/images/default.jpg",
			"teamid": "37" */

    public static Team parse(JSONObject jData) {

		Team model = new Team();

		model.team_id = jData.optInt("teamid");
		model.team_name = jData.optString("teamname");
        model.grou_name = jData.optString("groupname");
		model.team_icon = Const.REQUEST_URL + jData.optString("teamicon");
		model.team_img = Const.REQUEST_URL + jData.optString("image_d");
        // Parsed entries are marked as real, unlike the placeholders made by empty.
        model.empty = false;
		return model;
	}

    /**
     * Name, id and images stay null or 0; only grou_name and empty=true are set.
     */
    public static Team empty(String groupName) {
        Team model = new Team();
        model.grou_name = groupName;
        model.empty = true;
        return model;
    }
}
