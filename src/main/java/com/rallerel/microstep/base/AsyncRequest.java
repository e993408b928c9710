/*
 * Runs one HTTP request through the shared AsyncHttpClient from Global and turns the reply into
 * one TRequestCallBack.callBack(object, array, message, success) call. Parameters arrive either as
 * a ready RequestParams or as a map that doWork converts. setMethodType must come before doWork,
 * which chooses GET or POST; the request type is read only when the reply arrives. The response
 * handler shows the loading dialog on start, hides it on finish, and maps the server's status
 * field or the HTTP failure into the callback's message and success flag.
 */
package com.rallerel.microstep.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.rallerel.microstep.dialog.LoadingDialog;
import com.rallerel.microstep.enums.MethodType;
import com.rallerel.microstep.enums.RequestType;
import com.rallerel.microstep.inteface.TRequestCallBack;
import com.rallerel.microstep.readwrite.Global;
import com.rallerel.microstep.readwrite.SDCardUtils;
import com.rallerel.microstep.util.Utils;
import com.valvirix.weibuyundong.R;

import de.greenrobot.event.EventBus;

import java.net.ConnectException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class AsyncRequest {

	protected Context mContext;
	private Global global;
	private AsyncHttpClient client;
	private String action_url;
	private RequestParams requestParams = null;
	private HashMap<String, Object> params;
	private String toastText;
	private LoadingDialog loadingDialog;
	protected EventBus eventBus;
	/**
	 * By default, NORMAL_REQUEST parses the status/msg/data envelope, and POST is used unless GET
	 * is set.
	 */
	private RequestType requestType = RequestType.NORMAL_REQUEST;
	private MethodType methodType = MethodType.POST;
	private Toast toast;
	private TRequestCallBack requestCallBack;

	/**
	 * Prebuilt parameters are sent as given, except that doWork forces them to
	 * multipart/form-data.
	 */
	public AsyncRequest(Context mContext, String action_url, RequestParams requestParams, String toast, TRequestCallBack callback) {
		this.mContext = mContext;
		global = Global.getInstance(mContext);
		client = global.getClient();
		this.action_url = action_url;
		this.requestParams = requestParams;
		this.toastText = toast;
		this.requestCallBack = callback;

		loadingDialog = new LoadingDialog(mContext);
		this.toast = Global.getInstance(mContext).getToast();
		eventBus = EventBus.getDefault();
	}

	/**
	 * Here requestParams stays null until doWork builds it from the map with
	 * Utils.addRequestParams.
	 */
	public AsyncRequest(Context mContext, String action_url, HashMap<String, Object> params, String toast, TRequestCallBack callback) {
		this.mContext = mContext;
		global = Global.getInstance(mContext);
		client = global.getClient();
		this.action_url = action_url;
		this.params = params;
		this.toastText = toast;
		this.requestCallBack = callback;

		loadingDialog = new LoadingDialog(mContext);
		this.toast = Global.getInstance(mContext).getToast();
		eventBus = EventBus.getDefault();
	}

	public void setRequestType(RequestType requestType) {
		this.requestType = requestType;
	}

	public void setMethodType(MethodType methodType) {
		this.methodType = methodType;
	}

	public void doWork() {

		if (requestParams == null) {
			requestParams = Utils.addRequestParams(params, mContext);
		} else {
			// 强制使用 multipart/form-data
			requestParams.setForceMultipartEntityContentType(true);
		}

		// versionCode is added after either path, so requests from both constructors carry it.
		requestParams.put("versionCode", global.getVersionCode());

		if (methodType == MethodType.GET) {
			client.get(action_url, requestParams, jsonHttpResponseHandler);
		} else {
			client.post(action_url, requestParams, jsonHttpResponseHandler);
		}
		// Logs the URL joined with the parameter string.
		Log.i("AAA", action_url + "?" + requestParams.toString());
	}

	// ----------------------------[展示消息框]----------------------------------

	/**
	 * 显示消息框
	 * 
	 * @param text
	 *            消息内容
	 */
	private void showToast(String text) {
		// Null or empty text shows nothing. The Toast is one shared instance from Global, so new
		// text replaces whatever it was showing.
		if (!TextUtils.isEmpty(text)) {
			toast.setText(text);
			toast.show();
		}
	}

	/**
	 * 显示加载框
	 * 
	 * @param text
	 *            加载提示文字，为空字符串时使用默认文字，为null时不显示
	 */
	protected void showLoading(String text) {
		if (loadingDialog != null) {
			if (!TextUtils.isEmpty(text)) {
				loadingDialog.showDialog(text);
			} else if ("".equals(text)) {
				loadingDialog.showDialog(mContext.getString(R.string.loading));
				loadingDialog.show();
			}
		}
	}

	/**
	 * 关闭加载框
	 */
	protected void hideLoading() {
		if (loadingDialog != null) {
			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		}
	}

	private JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler() {

		@Override
		public void onStart() {
			// The toastText given to the constructor decides whether the loading dialog appears
			// and what text it shows.
			showLoading(toastText);
			super.onStart();
		}

		@Override
		public void onFinish() {
			hideLoading();
			super.onFinish();
		}

		/*
		 * 返回状态码：
		 * 1，返回正确结果
		 * -1，账号已在其它设备登录，需要重新登录
		 * -2，没有登录，登录后才能执行当前操作
		 * 其它，错误
		 */
		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject json) {

			super.onSuccess(statusCode, headers, json);
			if (requestCallBack != null) {

				// CUSTOM_REQUEST skips the envelope and passes the whole JSON to the callback as a
				// success with an empty message.
				if (requestType == RequestType.CUSTOM_REQUEST) {
					requestCallBack.callBack(json, new JSONArray(), "", true);
				} else {

					String msg = null;
					String jsonStr = null;
					int status = 0;

					if (json != null) {
						msg = json.optString("msg");
						jsonStr = json.optString("data", "");
						// A null body or a missing status leaves status at 0, which falls to the
						// default branch as a failure.
						status = json.optInt("status", 0);
					}

					switch (status) {

					case 1: // 请求正确
						// data is classified by its string form. An object starts with '{' and is
						// passed as the object, and an array starts with '[' and is passed as the
						// array. Anything else is passed as the message, so
						// {"status":1,"data":"ok"} yields callBack(empty, empty, "ok", true).
						if (jsonStr.startsWith("{"))
							requestCallBack.callBack(json.optJSONObject("data"), new JSONArray(), msg, true);
						else if (jsonStr.startsWith("["))
							requestCallBack.callBack(new JSONObject(), json.optJSONArray("data"), msg, true);
						else
							requestCallBack.callBack(new JSONObject(), new JSONArray(), jsonStr, true);
						break;

					case -1: // 执行的操作需要重新登录

						// In an Activity with a logged-in user, any re-login dialog already
						// showing is dismissed before a new one is shown, so only one is up; the
						// callback is not called in this branch.
						if (mContext instanceof Activity && global.isLogin()) {
							Dialog reLoginDialog = global.getReLoginDialog();
							if (reLoginDialog != null && reLoginDialog.isShowing()) {
								reLoginDialog.dismiss();
							}
							global.createReLoginDialog(mContext).show();
						} else {
							requestCallBack.callBack(new JSONObject(), new JSONArray(), "当前账号已在其它设备上登录了，请重新登录",
									false);
						}
						break;

					case -2: // 执行的操作需要先登录

						// Follows the same pattern as -1 but with the not-logged-in dialog;
						// otherwise the callback gets a fixed failure message.
						if (mContext instanceof Activity && global.isLogin()) {
							Dialog dialog = global.getUnLoginDialog();
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							global.createUnLoginDialog(mContext).show();
						} else {
							requestCallBack.callBack(new JSONObject(), new JSONArray(), "您还没有登录，请登录之后再执行当前操作",
									false);
						}

						break;

					default:
						requestCallBack.callBack(new JSONObject(), new JSONArray(), msg, false);
						break;
					}
				}
			}
		}

		// 返回的错误数据是JSONObject时触发该方法
		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			if (requestCallBack != null) {
				// 404, 500 and 403 get fixed messages; every other code goes through
				// handlerException.
				switch (statusCode) {
				case 404:
					requestCallBack.callBack(new JSONObject(), new JSONArray(), "404：无法访问服务器", false);
					break;
				case 500:
					requestCallBack.callBack(new JSONObject(), new JSONArray(), "500：服务器内部错误", false);
					break;
				case 403:
					requestCallBack.callBack(new JSONObject(), new JSONArray(), "403：没有接口访问权限", false);
					break;
				default:
					handlerException(throwable, statusCode);
					break;
				}
			}
		}

		// 返回的错误数据是一个数组时触发该方法
		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			if (requestCallBack != null) {
				// No status codes are mapped for an array error body, so each such failure goes
				// through handlerException.
				handlerException(throwable, statusCode);
			}
		}

		// 如果返回的数据格式是字符串且返回异常时触发该方法
		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			super.onFailure(statusCode, headers, responseString, throwable);
			if (requestCallBack != null) {

				switch (statusCode) {
				case 500:
					requestCallBack.callBack(new JSONObject(), new JSONArray(), "500：服务器内部错误", false);
					break;
				case 405:
					requestCallBack.callBack(new JSONObject(), new JSONArray(), "方法不被允许（405 : Method Not Allowed）", false);
					break;
				default:

					// Only unmapped codes have their raw body saved, and only when that body is
					// non-empty.
					if (!TextUtils.isEmpty(responseString))
						writeErrorLogs(responseString);

					handlerException(throwable, statusCode);
					break;
				}
			}
		}
	};

	/**
	 * 处理请求失败时的异常处理
	 * 
	 * @param throwable
	 *            异常
	 */
	private void handlerException(Throwable throwable, int statusCode) {
		// 通过throwable.getCause()方法获得一个Throwable类型的异常，它是所抛出的异常的原因
		// 通过该原因所属于的异常类型，让用户知道出了什么异常，便于定位问题所在并及时解决
		Throwable exception = throwable.getCause();
		// Connection-level causes, such as an unknown host, give one generic retry message.
		// Anything else reports the throwable's message and the status, so a message of "Read
		// timed out" with status 0 gives "Read timed out :0".
		if (exception instanceof SocketException || exception instanceof ConnectException
				|| exception instanceof SocketException || exception instanceof UnknownHostException) {
			requestCallBack.callBack(new JSONObject(), new JSONArray(), "服务连接异常，请重试", false);
		} else {
			requestCallBack.callBack(new JSONObject(), new JSONArray(), throwable.getMessage() + " :" + statusCode, false);
		}
	}

	/**
	 * 将返回异常时的错误数据写入手机内存中
	 * 
	 * @param info
	 *            错误数据
	 */
	private void writeErrorLogs(final String info) {
		// The file is written on a new thread so the thread delivering the response is not
		// blocked; the file name is the current millisecond time plus ".txt".
		new Thread() {
			@Override
			public void run() {
				SDCardUtils.writeLogs(System.currentTimeMillis() + ".txt", info, mContext);
				super.run();
			};
		}.start();
	}
}
