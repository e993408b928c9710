/*
 * Copies a team's five related link strings from JSON as given, without the request prefix used
 * elsewhere.
 */
package com.rallerel.microstep.model;

import org.json.JSONObject;

public class TeamLink {
	public String store_link;
	public String official_web;
	public String point_rank;
	public String match_result;
	public String news_link;

	public static TeamLink parse(JSONObject jData) {
		/**"shop":"","website":"","ladder":"","match":"","news": */

		TeamLink model = new TeamLink();

		// Each missing key yields an empty string rather than null.
		model.store_link = jData.optString("shop");
		model.official_web = jData.optString("website");
		model.point_rank = jData.optString("ladder");
		model.match_result = jData.optString("match");
		model.news_link = jData.optString("news");

		return model;
	}
}
