/*
 * Opens the url passed in the intent in a WebView and shows the intent's title in the header when
 * one is given. Pages in it can call app.share to send a web page link to WeChat and app.close to
 * leave. Clicked links stay inside this WebView. The back key and the left header button step back
 * through its history before closing the screen, while the right header button closes at once.
 */
package com.rallerel.microstep.main.home;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.rallerel.microstep.base.BaseActivity;
import com.rallerel.microstep.util.Utils;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.valvirix.weibuyundong.R;

/**
 * html5简单加载
 * 
 * */

@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
public class HtmlNormalActivity extends BaseActivity {

	private WebView webView;
	private String url;
	private String title;
	// WeChat API object taken from global and used only by share.
	private IWXAPI iwxapi;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.act_webview);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViewAfterOnCreate() {
		webView = findById(R.id.webview);

		final WebSettings setting = webView.getSettings();
		setting.setJavaScriptEnabled(true);
		setting.setDefaultTextEncodingName("utf-8");

		// Page scripts reach JavaScriptInterfaceAction as window.app; only its
		// @JavascriptInterface methods can be called.
		webView.addJavascriptInterface(new JavaScriptInterfaceAction(), "app");

	}

	@Override
	public void initDataAfterOnCreate() {

		iwxapi = global.getWxapi();

		title = intent.getStringExtra("title");

		// With an empty or missing title the header keeps its default.
		if (!TextUtils.isEmpty(title)) {

			setTitleStr(title);
		}

		getLeftTV().setOnClickListener(this);
		getRightTV("关闭").setOnClickListener(this);

		url = intent.getStringExtra("url");

		Log.i("AAA", url);

		loadUrl();

	}

	private void loadUrl() {
		webView.loadUrl(url);

		webView.setWebViewClient(new WebViewClient() {

			// Loads every clicked link in this same WebView and returns true, so no outside
			// browser is opened.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			// Any certificate error cancels the load, so the page is not shown.
			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				handler.cancel();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
		});

	}

	/**
	 * 监听物理按键，这里仅监听了返回按键
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only back-key releases while the page has history are taken here. Presses and all other
		// keys get the default handling, and with no history the default back closes the screen.
		if (event.getAction() == KeyEvent.ACTION_UP
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& webView.canGoBack()) {
			webView.goBack();
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	class JavaScriptInterfaceAction {

		/**
		 * Builds a WeChat web page message from shareUrl, title and content, loads iconUrl as its
		 * thumbnail, then sends it. type must parse as an integer: 1 sends to a chat session, any
		 * other value to the timeline.
		 */
		@JavascriptInterface
		public void share(final String shareUrl, String iconUrl, String title,
				String content, final String type) {

			// Without the WeChat app nothing is sent, and a toast says it is not installed.
			if (!iwxapi.isWXAppInstalled()) {
				toShow("您还未安装微信客户端");
				return;

			}

			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = shareUrl;
			final WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = title;
			msg.description = content;

			imageLoader.loadImage(iconUrl, new SimpleImageLoadingListener() {

				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					// A null bitmap, which also arrives on load failure, falls back to the app's
					// own icon drawable.
					if (loadedImage == null) {
						msg.setThumbImage(BitmapFactory.decodeResource(
								getResources(), R.drawable.icon));
					} else {
						msg.setThumbImage(loadedImage);
					}

					SendMessageToWX.Req req = new SendMessageToWX.Req();
					// The current time in milliseconds serves as the request's transaction id.
					req.transaction = String.valueOf(System
							.currentTimeMillis());
					req.message = msg;
					req.scene = Integer.valueOf(type) == 1 ? SendMessageToWX.Req.WXSceneSession
							: SendMessageToWX.Req.WXSceneTimeline;
					iwxapi.sendReq(req);
					super.onLoadingComplete(imageUri, view, loadedImage);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					// Routes a failed load into the same send path with no bitmap, so the share
					// still goes out.
					onLoadingComplete(imageUri, view, null);
				}

			});
		}

		/**
		 * Lets the page close this screen with the same animation as the close button.
		 */
		@JavascriptInterface
		public void close() {
			Utils.toRightAnim(mContext);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.iv_left:
			// The left button steps back in page history first and closes the screen only when
			// there is none.
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				Utils.toRightAnim(mContext);
			}
			break;
		case R.id.tv_right:
			Utils.toRightAnim(mContext);
			break;

		}
	}
}
