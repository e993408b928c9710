/*
 * Parses one purchasable coin package: its id, its number of coins and its price.
 */
package com.rallerel.microstep.model;

import org.json.JSONObject;

public class Goods {
	public int id;
	public int coin_num;
	public double price;

	public static Goods parse(JSONObject jData) {

		Goods model = new Goods();

		model.id = jData.optInt("id");
		model.coin_num = jData.optInt("gold");
		// optDouble yields NaN when price is missing or not numeric.
		model.price = jData.optDouble("price");

		return model;
	}
}
