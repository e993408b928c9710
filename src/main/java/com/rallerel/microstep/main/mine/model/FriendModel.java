/*
 * Holds one user as shown in friend lists, and fills it from four JSON shapes: a Weibo profile, a
 * friend-list entry, a user-info response and a message sender. Each parser starts from a fresh
 * instance, so any field it does not read keeps its declared default; hasPK, for example, stays
 * true everywhere except in parseUserInfo. Every parser except the Weibo one prefixes the avatar
 * path with Const.REQUEST_URL. The Weibo parser stores the image address exactly as given.
 */
package com.rallerel.microstep.main.mine.model;

import com.rallerel.microstep.enums.GenderType;
import com.rallerel.microstep.util.Const;

import java.io.Serializable;

import org.json.JSONObject;

public class FriendModel implements Serializable {
	public String userId;
	public String nickname;
	public String icon_url;
	public String prefixChar;//首字母 #
	public GenderType genderType;
	public int coin_count;
	public boolean isFriend = false;//是否为好友
	public boolean isKF = false; //是否为KF（在相应组件才用到）
	public boolean isAddFriend = false; //用于添加好友，网络获取到数据后确定是否已加入好友
	public boolean sendRequest = false; //是否已经发送添加好友请求
	public boolean hasPK = true; //是否可以PK

	public FriendModel() {}
	public FriendModel(String userId, String nickname, GenderType genderType, String icon_url) {
		this.userId = userId;
		this.nickname = nickname;
		this.genderType = genderType;
		this.icon_url = icon_url;
	}

	/**
	 * userId and coin_count are not read here, so they stay null and 0.
	 */
	public static FriendModel parseForWeibo(JSONObject jData) {
		FriendModel model = new FriendModel();
		model.nickname  =	jData.optString("screen_name");
		// Only the exact value "f" gives FEMALE; a missing gender or any other string gives MALE.
		model.genderType = jData.optString("gender").equals("f") ? GenderType.FEMALE : GenderType.MALE;
        model.icon_url = jData.optString("avatar_large");
		
		model.isFriend = false;
		model.isKF = false;
		
		
		return model;
	}
	
	public static FriendModel parse(JSONObject jData) {
		FriendModel model = new FriendModel();

		model.userId = jData.optString("userid");
		model.nickname = jData.optString("nickname");
		model.prefixChar = jData.optString("name_ch");
		model.genderType = GenderType.getType(jData.optInt("sex"));
        model.icon_url = Const.REQUEST_URL + jData.optString("avatar");
		model.coin_count = jData.optInt("gold");

		// Friendship here comes from a JSON boolean, while parseUserInfo reads an integer flag
		// instead.
		model.isFriend = jData.optBoolean("isFriend",false);
		// kf must be exactly 1; an absent key means false.
		model.isKF = jData.optInt("kf", 0) == 1;

		return model;
	}
	
	public static FriendModel parseUserInfo(JSONObject jData){
		FriendModel model = new FriendModel();
		
		model.userId = jData.optString("userid");
		model.nickname = jData.optString("nickname");
		model.genderType = GenderType.getType(jData.optInt("sex"));		
        model.icon_url = Const.REQUEST_URL + jData.optString("avatar");
		model.coin_count = jData.optInt("gold");
		model.isFriend = jData.optInt("isfriend") == 1;
		// A missing or zero pkCount sets hasPK false, replacing the default true.
		model.hasPK = jData.optInt("pkCount") > 0;
		
		return model;
	}

	/**
	 * Only identity, gender and avatar are read; every flag keeps its default.
	 */
	public static FriendModel parseForMsg(JSONObject jData) {
		FriendModel model = new FriendModel();

		model.userId = jData.optString("userid");
		model.nickname = jData.optString("nickname");
		model.genderType = GenderType.getType(jData.optInt("sex"));		
        model.icon_url = Const.REQUEST_URL + jData.optString("avatar");
		
		return model;
	}
	
}
