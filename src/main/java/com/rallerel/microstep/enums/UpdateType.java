package com.rallerel.microstep.enums;

/**
 * 有数据更新，即时获取数据 1.获取微信access_token, 2. 用户登录 3. 用户注销 4. 找虐完成 5. 请求重新查询用户信息
 * 6. 查询用户信息成功 7.竞猜完成 8.好友数量发生变化 9.PK列表状态变更
 * 
 */
public enum UpdateType {

	//获得微信access_token
	ACQUIRE_ACCESS_TOKEN("获得微信access_token"),
	//用户登录
	USER_LOGIN("用户登录"),
	//用户注销
	USER_LOGOUT("用户注销"),
	//找虐流程完毕
	ABUSE_CLOSE("找虐流程完毕"),
	//请求重新查询用户信息
	REQUEST_RE_QUERY_USER_INFO("请求重新查询用户信息"),
	//查询用户信息
	QUERY_USER_INFO_SUCCESS("查询用户信息"),
	//竞猜完成
	GUESS_INVEST_SUCCESS("竞猜投注成功，刷新列表"),
	//好友人数发生变化
	FRIEND_COUNT_CHANGE("好友人数发生变化"),
	//PK状态变更，刷新列表
	PK_STATUS_CHANGE("PK状态变更，刷新列表"),
	//分享成功
	SHARE_SUCCESS("分享成功"),
	//分享失败
	SHARE_FAILURE("分享失败"),
	//主队变更
	HOST_TEAM_CHANGE("主队变更"),
	//重新登录融云
	RONG_RECONNECT("重新登录融云"),
	//消息条数变更
	MSG_COUNT_CHANGE("消息条数变更"),
	//GPS权限获取成功，请求重新定位
	RELOCATION("GPS权限获取成功，请求重新定位");

	/**
	 * The description string is discarded. Only the constant name and ordinal identify an update,
	 * so reordering constants changes their ordinals.
	 */
	private UpdateType(String description) {
	}
}
