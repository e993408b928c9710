/*
 * Shows the sign-in landing screen: an auto-scrolling banner of two images, plus buttons that open
 * phone login or registration, or start a WeChat, QQ or Weibo sign-in. Each third-party button
 * records loginType before it starts its SDK flow. The QQ and Weibo listeners store the returned
 * id, token and absolute expiry time in SharePreManager, then call Utils.login with that type.
 * WeChat takes an extra step: an UpdateTypeModel event of type ACQUIRE_ACCESS_TOKEN makes this
 * screen exchange the stored code for a token, and requestCallBack stores that token and logs in.
 * QQ and Weibo results reach their listeners through onActivityResult.
 */
package com.rallerel.microstep.main.account;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.rallerel.microstep.base.BaseActivity;
import com.rallerel.microstep.enums.LoginType;
import com.rallerel.microstep.inteface.TRequestCallBack;
import com.rallerel.microstep.model.UpdateTypeModel;
import com.rallerel.microstep.readwrite.SharePreManager;
import com.rallerel.microstep.thirdparty.autoviewpager.AutoScrollViewPager;
import com.rallerel.microstep.thirdparty.autoviewpager.ImagePagerAdapter;
import com.rallerel.microstep.thirdparty.customView.AutoScrollIndicator;
import com.rallerel.microstep.util.Const;
import com.rallerel.microstep.util.Utils;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.valvirix.weibuyundong.R;

import de.greenrobot.event.Subscribe;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
    private TextView tv_regist;
    private TextView tv_login;
    private TextView tv_login_weibo;
    private TextView tv_login_qq;
    private TextView tv_login_wechat;
    private View view_page;
    private AutoScrollViewPager scrollViewPager;
    private AutoScrollIndicator view_indicator;
    private SsoHandler mSsoHandler;
    private IWXAPI iwxapi;
    private Tencent mTencent;
    private AuthInfo mAuthInfo;
    private Oauth2AccessToken mAccessToken;

    /**
     * Provider of the current attempt. It is set in onClick before each third-party flow and read
     * by every callback when it calls Utils.login, so a callback reports the provider tapped most
     * recently.
     */
    private LoginType loginType = LoginType.NORMAL;

    /**
     * Banner drawables. The array length sizes the indicator and the scroll duration factor, and
     * it is the modulo used in onPageSelected.
     */
    private int[] images = new int[]{R.drawable.page_1, R.drawable.page_2};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.act_login);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViewAfterOnCreate() {
        view_page = findById(R.id.view_page);
        scrollViewPager = findById(R.id.view_pager);
        view_indicator = findById(R.id.view_indicator);

        tv_login_wechat = findById(R.id.tv_login_wechat);
        tv_login_qq = findById(R.id.tv_login_qq);
        tv_login_weibo = findById(R.id.tv_login_weibo);
        tv_regist = findById(R.id.tv_regist);
        tv_login = findById(R.id.tv_login);

        tv_login_wechat.setOnClickListener(this);
        tv_login_qq.setOnClickListener(this);
        tv_login_weibo.setOnClickListener(this);
        tv_regist.setOnClickListener(this);
        tv_login.setOnClickListener(this);
        // Registered here and unregistered in onDestroy, so onEvent receives the WeChat token
        // event only while this screen exists.
        eventBus.register(this);
    }

    @Override
    public void initDataAfterOnCreate() {
        // The WeChat API object comes from the shared global instance, and the newly created QQ
        // Tencent instance is also stored on global.
        iwxapi = global.getWxapi();
        //QQ登录
        mTencent = Tencent.createInstance(Const.TENCENT_APP_ID, this);
        global.setmTencent(mTencent);
        //微博登录
        mAuthInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        // The SsoHandler wraps mAuthInfo and later receives activity results from onActivityResult
        // to finish the Weibo flow.
        mSsoHandler = new SsoHandler(this, mAuthInfo);

        // Sizes the banner container from screen_width with a factor of 1.0 through
        // Utils.getParamL_H.
        view_page.setLayoutParams(Utils.getParamL_H(view_page, screen_width, 1.0));
        scrollViewPager.setOnPageChangeListener(pageChangeListener);
        view_indicator.init(images.length);
        // With an infinite loop, page positions can run past images.length, which is why
        // pageChangeListener folds them back with a modulo. Auto scroll then advances every 5000
        // ms and stops while the pager is touched.
        scrollViewPager.setAdapter(new ImagePagerAdapter(mContext, images).setInfiniteLoop(true));
        scrollViewPager.setInterval(5000);
        scrollViewPager.startAutoScroll();
        scrollViewPager.setStopScrollWhenTouch(true);
        scrollViewPager.setAutoScrollDurationFactor(images.length);
    }

    @Override
    protected void onDestroy() {
        eventBus.unregister(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_login:
                //普通登录
                Utils.toLeftAnim(mContext, new Intent(mContext, MainLoginActivity.class), false);
                break;
            case R.id.tv_login_wechat:
                //微信登录
                loginType = LoginType.WECHAT;
                // If WeChat is not installed, no request is sent and the method returns before
                // super.onClick runs, while loginType stays WECHAT.
                if (global.getWxapi().isWXAppInstalled()) {
                    SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    // The scope asks for user info, and state is a fixed tag sent with the auth
                    // request.
                    req.state = "carjob_wx_login";
                    iwxapi.sendReq(req);
                } else {
                    toShow("您还没有安装微信，请先安装微信");
                    return;
                }
                break;
            case R.id.tv_login_qq://QQ登录
                loginType = LoginType.QQ;
                // If a QQ session is already valid, no login is started and the listener is not
                // called for this tap.
                if (!mTencent.isSessionValid()) {
                    mTencent.login(this, "all", listener);
                }

                break;
            case R.id.tv_login_weibo://微博登录
                loginType = LoginType.WEIBO;
                // The Weibo result reaches authListener after onActivityResult passes it to
                // mSsoHandler.
                mSsoHandler.authorize(authListener);
                break;
            case R.id.tv_regist:
                Utils.toLeftAnim(mContext, new Intent(mContext, RegistOneActivity.class), false);
                break;
        }
        super.onClick(v);
    }

    /**
     * Handles the QQ login response. A null response is parsed as an empty object, and only a
     * non-empty openid leads to storing credentials and calling Utils.login.
     */
    private IUiListener listener = new IUiListener() {
        @Override
        public void onComplete(Object response) {
            try {
                JSONObject jObj = new JSONObject(response == null ? "{}" : response.toString());
                if (!TextUtils.isEmpty(jObj.optString("openid"))) {
                    SharePreManager.setString("QQ_openId", jObj.optString("openid"));
                    SharePreManager.setString("QQ_token", jObj.optString("access_token"));
                    // expires_in is in seconds and is turned into an absolute millisecond time.
                    // For example, 3600 is stored as now plus 3,600,000 ms.
                    SharePreManager.setString("QQ_expires_in", String.valueOf(System.currentTimeMillis() + jObj.optLong("expires_in") * 1000L));
                    Utils.login(loginType, null, mContext, eventBus);
                }
            } catch (JSONException e) {
                // A malformed response is only logged, so the user stays on this screen with no
                // message.
                e.printStackTrace();
            }
        }

        @Override
        public void onError(UiError uiError) {

        }

        @Override
        public void onCancel() {

        }
    };

    private WeiboAuthListener authListener = new WeiboAuthListener() {
        @Override
        public void onComplete(Bundle bundle) {
            // 从 Bundle 中解析 Token
            mAccessToken = Oauth2AccessToken.parseAccessToken(bundle);
            // If the token is valid, the token, uid and absolute expiry (seconds times 1000, added
            // to now) are stored and login proceeds. Otherwise the bundle's code value is shown.
            if (mAccessToken.isSessionValid()) {
                SharePreManager.setString("weibo_token", bundle.getString("access_token"));
                SharePreManager.setString("weibo_openId", bundle.getString("uid"));
                SharePreManager.setString("weibo_expires_in", String.valueOf(System.currentTimeMillis() + Long.valueOf(bundle.getString("expires_in")) * 1000L));
                Utils.login(loginType, null, mContext, eventBus);
            } else {
                String code = bundle.getString("code");
                toShow("错误码" + code);
            }
        }

        @Override
        public void onWeiboException(WeiboException e) {
            toShow(e.getMessage());
        }

        @Override
        public void onCancel() {
            toShow("取消");
        }
    };

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Folds the infinite adapter's position back into range. For example, position 5 with
            // 2 images marks indicator 1.
            view_indicator.resetView(position % images.length, images.length);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @SuppressWarnings("unused")
    @Subscribe
    public void onEvent(UpdateTypeModel typeModel) {
        switch (typeModel.updateType) {
            case ACQUIRE_ACCESS_TOKEN:
                //获取access_token
                params.put("appid", Const.WECHAT_APP_ID);
                params.put("secret", Const.WECHAT_APP_SECRET);
                params.put("code", SharePreManager.getString("wechat_code_token", ""));
                params.put("grant_type", "authorization_code");
                requestDataCustom("https://api.weixin.qq.com/sns/oauth2/access_token", "", requestCallBack);
                break;
        }
    }

    private TRequestCallBack requestCallBack = new TRequestCallBack() {
        @Override
        public void callBack(JSONObject jObject, JSONArray jArray, String msg, boolean success) {
            // On failure nothing happens. On success the access token, refresh token, openid,
            // unionid and absolute expiry are stored, then login runs with loginType, which is
            // WECHAT after the WeChat button.
            if (success) {
                SharePreManager.setString("wechat_access_token", jObject.optString("access_token"));
                SharePreManager.setString("wechat_expires_in", String.valueOf(System.currentTimeMillis() + jObject.optLong("expires_in") * 1000L));
                SharePreManager.setString("wechat_refresh_token", jObject.optString("refresh_token"));
                SharePreManager.setString("wechat_openid", jObject.optString("openid"));
                SharePreManager.setString("wechat_unionid", jObject.optString("unionid"));
                Utils.login(loginType, null, mContext, eventBus);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are forwarded only when resultCode is RESULT_OK. Each such result goes to both
        // the QQ and the Weibo handler, and super.onActivityResult runs only in that case.
        if (resultCode == RESULT_OK) {
            Tencent.onActivityResultData(requestCode, resultCode, data, listener);
            if (mSsoHandler != null) {
                mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
