package com.alipay.sdk.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import java.lang.reflect.Method;
import java.net.URLDecoder;

/**
 * 用于网页授权登录。
 */
@SuppressLint("DefaultLocale")
public class H5AuthActivity extends Activity {
    private WebView webView;

    /**
     * 展示给用户的加载进度条。
     */
    com.alipay.sdk.widget.a b;

    /**
     * 页面加载出错标志。
     */
    private boolean loadError;

    /**
     * 在WebViewClient中使用，标示可以忽略一次证书错误，以继续加载页面。
     */
    boolean d;

    /**
     * 页面加载超时任务，在UI线程中执行。
     */
    private Runnable loadTimeout = new d(this);

    /**
     * Bound to the main looper in onCreate, so loadTimeout runs on the UI thread; it is null if
     * onCreate returned early.
     */
    private Handler handler;

    /**
     * Leaves without building any UI if reading the extras throws, the extras are missing, or i.b
     * rejects the URL.
     */
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Bundle bundleData;
        String bundleUrl = null;
        try {
            bundleData = getIntent().getExtras();
            if (bundleData != null) {
                bundleUrl = bundleData.getString("url"); // 从传递过来的Intent中获取Activity索要启动的网址
            }
        } catch (Exception e) {
            finish();
            return;
        }
        if (bundleData == null || !com.alipay.sdk.util.i.b(bundleUrl)) {
            finish();
            return;
        }

        // Must run before setContentView, because Android rejects window features requested after
        // content has been set.
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        handler = new Handler(getMainLooper());
        LinearLayout linearLayout = new LinearLayout(this.getApplicationContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        setContentView(linearLayout, params);

        webView = new WebView(getApplicationContext());
        // The same params object is reused after setContentView; with weight 1 and fill-parent
        // size, the WebView takes all the space in the vertical layout.
        params.weight = 1;
        webView.setVisibility(View.VISIBLE);
        linearLayout.addView(webView, params);

        WebSettings webSettings = webView.getSettings();
        String userAgent = webSettings.getUserAgentString();

        // Keeps the WebView's default user agent and appends whatever i.c returns for the
        // application context.
        webSettings.setUserAgentString(userAgent + com.alipay.sdk.util.i.c(this.getApplicationContext()));
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSavePassword(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Raises the minimum font size by 8 above the WebView's default rather than setting an
        // absolute value.
        webSettings.setMinimumFontSize(webSettings.getMinimumFontSize() + 8);
        webSettings.setAllowFileAccess(false);
        webSettings.setTextSize(WebSettings.TextSize.NORMAL);
        webView.setVerticalScrollbarOverlay(true);

        // 设置WebViewClient类
        webView.setWebViewClient(new a());

        // 设置DownloadListener类
        webView.setDownloadListener(new b(this));
        webView.loadUrl(bundleUrl); // 调用load函数加载网页
        // Replaces the listener b set before loadUrl, so downloads started later are handled by c.
        webView.setDownloadListener(new c(this));

        // setDomStorageEnabled is looked up reflectively; any exception is swallowed, which leaves
        // DOM storage at its default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {
            // 通过反射开启DOM存储
            try {
                Method method = webView.getSettings().getClass()
                        .getMethod("setDomStorageEnabled", boolean.class);
                if (method != null) {
                    method.invoke(webView.getSettings(), true);
                }
            } catch (Exception e) {
            }
        }

        // removeJavascriptInterface exists only from API 11. On older platforms the call throws
        // NoSuchMethodError, which the Throwable catch turns into a reflective attempt whose
        // failures are ignored.
        try {
            /*
             * 3条语句用于删除不安全接口
             */
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
        } catch (Throwable e) {
            try {
                Method localMethod = webView.getClass().getMethod(
                        "removeJavascriptInterface");
                if (localMethod != null) {
                    localMethod.invoke(webView, "searchBoxJavaBridge_");
                    localMethod.invoke(webView, "accessibility");
                    localMethod.invoke(webView, "accessibilityTraversal");
                }
            } catch (Throwable t) {
            }
        }

        // From KitKat on, cached content is used whenever present, even if expired, and the
        // network is used only on a cache miss.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
    }

    /**
     * Records load errors for onBackPressed, handles certificate errors using the one-shot flag d,
     * routes every navigation, and starts and stops the loading indicator and timeout.
     */
    final class a extends WebViewClient {
        private a() {
        }

        public final void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            // Stays true for the rest of the activity's life; onBackPressed reads it to end with a
            // network-error status instead of going back.
            loadError = true;
            super.onReceivedError(webView, errorCode, description, failingUrl);
        }

        public final void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler,
                                             SslError sslError) {
            // Every certificate error is logged, whether or not the load continues.
            com.alipay.sdk.app.statistic.a.a("net", "SSLAUTHError", "证书错误");

            // 允许时忽略一次证书错误继续加载页面内容
            if (d) {
                // d allows exactly one proceed: it is cleared right away, so the next error takes
                // the else branch and posts e to the UI thread with the handler.
                sslErrorHandler.proceed();
                d = false;
            } else {
                runOnUiThread(new e(this, sslErrorHandler));
            }
        }

        /**
         * 拦截页面跳转，处理支付宝客户端跳转和H5退出结果。
         */
        public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // An empty URL falls through to return true, so the WebView does nothing.
            if (!TextUtils.isEmpty(url)) {
                final String alipaysPrefix = "alipays://platformapi/startApp?";
                // Both prefixes are compared lowercased, so the app-launch schemes match
                // regardless of case.
                if (!url.toLowerCase().startsWith(alipaysPrefix.toLowerCase())
                        && !url.toLowerCase().startsWith(
                        "intent://platformapi/startapp?".toLowerCase())) {
                    // Exact quit URLs store p.a() and close without parsing any result.
                    if (TextUtils.equals(url, "sdklite://h5quit")
                            || TextUtils.equals(url, "http://m.alipay.com/?action=h5quit")) {
                        p.a = p.a();
                        finish();
                    } else if (url.startsWith("sdklite://h5quit?result=")) {
                        try {
                            final int start = url.indexOf("sdklite://h5quit?result=") + 24;
                            final String resultPart = url.substring(start);
                            // 10 is the length of "&end_code=". For resultPart
                            // "x%3D1&end_code=12", lastIndexOf gives 5, 5 + 10 = 15, and
                            // parseInt("12") yields 12. If the marker is absent, -1 + 10 = 9 cuts
                            // an arbitrary tail, and a failed parse lands in the catch below.
                            final int endCode = Integer.parseInt(resultPart.substring(resultPart.lastIndexOf("&end_code=") + 10));
                            if (endCode == q.SUCCEEDED.a()) {
                                // The end code is read from the raw URL, but the result text is
                                // taken from the decoded URL, between the prefix and the last
                                // "&end_code=".
                                final String decodeResult = URLDecoder.decode(url);
                                final String parsedResult = decodeResult.substring(
                                        decodeResult.indexOf("sdklite://h5quit?result=") + 24, decodeResult.lastIndexOf("&end_code="));
                                final q resultStatus = q.a(endCode);
                                p.a = p.a(resultStatus.a(), resultStatus.b(), parsedResult);
                            } else {
                                // Any end code other than SUCCEEDED is stored as a FAILED status
                                // with an empty result.
                                final q resultStatus = q.a(q.FAILED.a());
                                p.a = p.a(resultStatus.a(), resultStatus.b(), "");
                            }
                        } catch (Exception e) {
                            // Any failure in parsing, decoding or slicing stores p.b() instead.
                            p.a = p.b();
                        }
                        runOnUiThread(new h(this));
                    } else {
                        // Other URLs are loaded into this same WebView; because the method returns
                        // true, the WebView never navigates on its own.
                        webView.loadUrl(url);
                    }
                } else { // 通过Scheme跳转
                    try {
                        // Nothing is launched when i.a finds no info for that package.
                        final com.alipay.sdk.util.i.a appInfo = com.alipay.sdk.util.i.a(H5AuthActivity.this, "com.eg.android.AlipayGphone");
                        if (appInfo != null) {
                            final String clientSign = com.alipay.sdk.util.i.a(appInfo.a);
                            // When the signature from i.a differs from the stored constant, the
                            // event is logged and no activity is started.
                            if (clientSign != null
                                    && !android.text.TextUtils.equals(
                                    clientSign,
                                    "b6cbad6cbd5ed0d209afc69ad3b7a617efaae9b3c47eabe0be42d924936fa78c8001b1fd74b079e5ff9690061dacfa4768e981a526b9ca77156ca36251cf2f906d105481374998a7e6e6e18f75ca98b8ed2eaf86ff402c874cca0a263053f22237858206867d210020daa38c48b20cc9dfd82b44a51aeb5db459b22794e2d649")) {
                                // 若签名校验失败，则记录错误信息
                                com.alipay.sdk.app.statistic.a.a("biz", "ClientSignError", clientSign);
                            } else {
                                // 将intent协议转换为alipays协议
                                String targetUrl = url;
                                if (url.startsWith("intent://platformapi/startapp")) {
                                    targetUrl = url.replaceFirst("intent://platformapi/startapp\\?",
                                            alipaysPrefix);
                                }
                                Intent intent = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse(targetUrl));
                                // Any Throwable, such as no activity handling the URI, is
                                // swallowed and the page stays as it is.
                                startActivity(intent); // 直接跳转到支付宝客户端
                            }
                        }
                    } catch (Throwable t) {
                    }
                }
            }

            return true;
        }

        public final void onPageStarted(WebView webView, String url,
                                        Bitmap bitmap) {
            showLoading();
            // Each page start posts another timeout. removeCallbacks in onPageFinished removes
            // every pending post of that runnable, so only a page that never finishes lets it
            // fire.
            handler.postDelayed(loadTimeout, 30000);
            super.onPageStarted(webView, url, bitmap);
        }

        public final void onPageFinished(WebView webView, String url) {
            dismissLoading();
            handler.removeCallbacks(loadTimeout);
        }
    }

    /**
     * With history and a recorded load error, the activity ends with a NETWORK_ERROR status. With
     * history and no error, it goes back one page. With no history, it stores p.a() and finishes.
     */
    public void onBackPressed() {
        if (webView.canGoBack()) {
            if (loadError) {
                final q resultStatus = q.a(q.NETWORK_ERROR.a());
                p.a = p.a(resultStatus.a(), resultStatus.b(), "");
                finish();
            } else {
                webView.goBack();
            }
        } else {
            p.a = p.a();
            finish();
        }
    }

    /**
     * All exits, including the quit URLs and the back key, pass through here, so the waiter on
     * AuthTask.a_4 is notified before the activity closes.
     */
    public void finish() {
        notifyAuthTask();
        super.finish();
    }

    /**
     * 通知等待中的授权线程。
     */
    private static void notifyAuthTask() {
        Object lock = AuthTask.a_4;
        synchronized (lock) {
            try {
                // notify() requires holding the lock's monitor, hence the synchronized block. It
                // wakes at most one thread waiting on that object.
                lock.notify();
            } catch (Exception unused) {
            }
        }
    }

    /**
     * Creates the widget lazily. If a() throws, the reference is dropped so the next page start
     * builds a fresh one.
     */
    private void showLoading() {
        if (b == null) {
            b = new com.alipay.sdk.widget.a(this, "正在加载");
        }

        try {
            b.a();
        } catch (Exception e) {
            b = null;
        }
    }

    private void dismissLoading() {
        if (b != null) {
            b.b();
        }
        // Always cleared, so every page start after a finished page creates a new instance.
        b = null;
    }

    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }

    protected void onDestroy() {
        super.onDestroy();
        // webView is still null when onCreate finished early, so the guard keeps teardown from
        // dereferencing it.
        if (webView != null) {
            webView.removeAllViews();

            try {
                webView.destroy();
            } catch (Throwable t) {
            }

            webView = null;
        }
    }
}
