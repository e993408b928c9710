/*
 * Shows the user's Weibo friends in a pull-to-refresh list and lets the user invite one by posting
 * a message that @-mentions them. Pulling down requests the friendships/friends endpoint. The
 * callback clears the shared list, refills it from the "users" array and hands it back to
 * WeiboFriendAdapter. Picking a friend in the adapter calls selectInterface. It sends the
 * invitation through the installed Weibo client when that client supports the share API, or else,
 * after a confirmation dialog, uploads it directly with AsyncWeiboRunner. The share API and
 * loading dialog are created in initDataAfterOnCreate, so a selection relies on that method having
 * run.
 */
package com.rallerel.microstep.main.mine;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ListView;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;
import com.rallerel.microstep.base.BaseActivity;
import com.rallerel.microstep.dialog.CustomDialog;
import com.rallerel.microstep.dialog.LoadingDialog;
import com.rallerel.microstep.inteface.CallBackInterface;
import com.rallerel.microstep.inteface.JsonInterface;
import com.rallerel.microstep.inteface.SelectInterface;
import com.rallerel.microstep.inteface.TRequestCallBack;
import com.rallerel.microstep.main.mine.adapter.WeiboFriendAdapter;
import com.rallerel.microstep.main.mine.model.FriendModel;
import com.rallerel.microstep.readwrite.SharePreManager;
import com.rallerel.microstep.thirdparty.pullToRefresh.PullToRefreshBase;
import com.rallerel.microstep.thirdparty.pullToRefresh.PullToRefreshListView;
import com.rallerel.microstep.util.Const;
import com.rallerel.microstep.util.Utils;
import com.valvirix.weibuyundong.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as its own pull-to-refresh listener and as the receiver of share results from the Weibo
 * client through onResponse.
 */
public class WeiboFriendActivity extends BaseActivity implements PullToRefreshBase.OnPullRefreshListener<ListView>, IWeiboHandler.Response{

	private WeiboFriendAdapter adapter;
	/**
	 * The same instance is given to the adapter and is cleared and refilled by requestCallBack; it
	 * is never reassigned, so the activity and the adapter share one list.
	 */
	private List<FriendModel> list = new ArrayList<>();
	/**
	 * Kept from onCreate so initDataAfterOnCreate can tell whether the activity is being
	 * recreated, which is the only case in which a pending share response is handled.
	 */
	private Bundle savedInstanceState;
	/**
	 * Stays null until initDataAfterOnCreate creates and registers it; selectInterface
	 * dereferences it without a check.
	 */
	private IWeiboShareAPI mWeiboShareAPI = null;
	private LoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.act_normal_layout);
		super.onCreate(savedInstanceState);
		this.savedInstanceState = savedInstanceState;
	}

	@Override
	public void initViewAfterOnCreate() {
		refresh_list = findById(R.id.refresh_list);
		refresh_list.setOnRefreshListener(this);
		Utils.initListView(refresh_list, screen_width,mContext);
		refresh_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		getLeftTV().setOnClickListener(this);
		setTitleStr("新浪微博");
	}

	@Override
	public void initDataAfterOnCreate() {
		adapter = new WeiboFriendAdapter(mContext, list, selectInterface);
		refresh_list.setAdapter(adapter);
		refresh_list.setRefreshing();
		// The stored Weibo uid and token are read with an empty-string default when nothing has
		// been saved.
		params.put("uid", SharePreManager.getString("weibo_openId", ""));
		params.put("access_token", SharePreManager.getString("weibo_token", ""));

		//微博分享服务
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
		mWeiboShareAPI.registerApp();
		// savedInstanceState is non-null only when Android recreates the activity, so only then
		// does handleWeiboResponse pass the launching intent's share result to onResponse.
		if (savedInstanceState != null) {
			mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
		}
		loadingDialog = new LoadingDialog(mContext);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		pull_down = true;
		// The request carries null parameters, and its result arrives in requestCallBack.
		requestDataCustom("https://api.weibo.com/2/friendships/friends.json", null,	requestCallBack);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		pull_down = false;
	}

	private TRequestCallBack requestCallBack = new TRequestCallBack() {

		@Override
		public void callBack(JSONObject jData, JSONArray jArray, String msg,
							 boolean success) {
			if(success){
				JSONArray friendsArray = jData.optJSONArray("users");
				// Clearing before parsing makes each refresh replace the previous friends instead
				// of appending to them; a failed request leaves the old list on screen and only
				// shows msg.
				list.clear();
				Utils.JSonArray(friendsArray,1,new JsonInterface() {

					@Override
					public void parse(JSONObject jData, int index) {
						list.add(FriendModel.parseForWeibo(jData));
					}
				});
				adapter.refreshData(list);
			}else{
				toShow(msg);
			}
			// Sent in both branches, so whatever the handler does with message 0 follows success
			// and failure alike.
			handler.sendEmptyMessage(0);
		}
	};

	/**
	 * Handed to the adapter in initDataAfterOnCreate; text is the friend name to @-mention, and
	 * value is not read here.
	 */
	private SelectInterface selectInterface = new SelectInterface() {

		@Override
		public void select(int value, final String text) {
			if (mWeiboShareAPI.isWeiboAppSupportAPI()) {
				int supportApiLevel = mWeiboShareAPI.getWeiboAppSupportAPI();
				// From level 10351 upward the request is a multi-message carrying the share icon
				// and the text; below it, a plain message carries only the text.
				if (supportApiLevel >= 10351) {
					SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
					// The current time in milliseconds serves as the request's transaction id.
					request.transaction = String.valueOf(System.currentTimeMillis());
					WeiboMultiMessage multiMessage = new WeiboMultiMessage();
					// 初始化图片本文件.
					ImageObject imageObject = new ImageObject();
					imageObject.setImageObject(BitmapFactory.decodeResource(WeiboFriendActivity.this.getResources(), R.drawable.share_icon));
					multiMessage.imageObject = imageObject;
					// 初始化文本数据。
					TextObject textObject = new TextObject();
					// For text "abc" the post reads "@abc ", then Const.ShareInfo.content, a space
					// and Const.ShareInfo.shareUrl; the other two paths build the same string.
					textObject.text = "@" + text + " " + Const.ShareInfo.content + " " + Const.ShareInfo.shareUrl;
					multiMessage.textObject = textObject;
					request.multiMessage = multiMessage;
					mWeiboShareAPI.sendRequest(WeiboFriendActivity.this, request);
				} else {
					SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
					request.transaction = String.valueOf(System.currentTimeMillis());
					WeiboMessage weiboMessage = new WeiboMessage();
					TextObject textObject = new TextObject();
					textObject.text = "@" + text + " " + Const.ShareInfo.content + " " + Const.ShareInfo.shareUrl;
					weiboMessage.mediaObject = textObject;
					request.message = weiboMessage;
					mWeiboShareAPI.sendRequest(WeiboFriendActivity.this, request);
				}
			} else {
				// Without a supporting client, the invitation is posted only after the user
				// confirms this dialog; a false result does nothing.
				CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
				builder.setTitle("温馨提示");
				builder.setMessage("由于你还没有安装微博客户端，将使用异步网络请求方式邀请您的微博好友:" + text);
				builder.callBack(new CallBackInterface() {

					@Override
					public void callback(boolean result) {
						if (result) {
							loadingDialog.showDialog("邀请中，请稍候...");
							Bitmap bitmap = BitmapFactory.decodeResource(WeiboFriendActivity.this.getResources(),
									R.drawable.share_icon);
							// The status text, visible "0", the decoded share_icon bitmap as pic
							// and an empty annotations value go out as one POST to
							// statuses/upload.json.
							WeiboParameters weiboParams = new WeiboParameters("YOUR_WEIBO_APP_KEY");
							weiboParams.put("access_token", SharePreManager.getString("weibo_token", ""));
							weiboParams.put("status", "@" + text + " " + Const.ShareInfo.content + " " + Const.ShareInfo.shareUrl);
							weiboParams.put("visible", "0");
							weiboParams.put("pic", bitmap);
							weiboParams.put("annotations", "");
							AsyncWeiboRunner asyncWeiboRunner = new AsyncWeiboRunner(WeiboFriendActivity.this);
							asyncWeiboRunner.requestAsync("https://api.weibo.com/2/statuses/upload.json", weiboParams, "POST", new RequestListener() {
								@Override
								public void onComplete(String s) {
									// Both outcomes close the loading dialog and show a toast: success
									// here, Weibo's error on failure.
									loadingDialog.dismiss();
									toShow("邀请成功");
								}

								@Override
								public void onWeiboException(WeiboException e) {
									loadingDialog.dismiss();
									e.printStackTrace();
									toShow(e.getMessage());
								}
							});
						}
					}
				});
				builder.createDialog().show();
			}
		}
	};


	@Override
	public void onResponse(BaseResponse baseResp) {
		if (baseResp != null) {
			switch (baseResp.errCode) {
				default:
					break;
			}
		}
	}
}
