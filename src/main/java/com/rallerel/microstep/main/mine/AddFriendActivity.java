/*
 * Lets the user add friends from a pull-to-refresh list of recommended users, loaded page by page
 * from "recommend_friend". A header view offers invites through phone contacts (by SMS), WeChat,
 * QQ and Weibo, and the search bar opens SearchFriendActivity. The WeChat and QQ API objects are
 * shared through global and are created only when absent. Tapping add on a row stores its index in
 * addPosition and posts "add_friend"; the reply marks that row as sent. onActivityResult handles
 * the contact picker, the QQ share and the Weibo SSO login.
 */
package com.rallerel.microstep.main.mine;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.rallerel.microstep.base.BaseActivity;
import com.rallerel.microstep.dialog.ContactListDialog;
import com.rallerel.microstep.inteface.JsonInterface;
import com.rallerel.microstep.inteface.SelectInterface;
import com.rallerel.microstep.inteface.TRequestCallBack;
import com.rallerel.microstep.main.mine.adapter.SearchFriendAdapter;
import com.rallerel.microstep.main.mine.model.FriendModel;
import com.rallerel.microstep.readwrite.SharePreManager;
import com.rallerel.microstep.thirdparty.pullToRefresh.PullToRefreshBase;
import com.rallerel.microstep.thirdparty.pullToRefresh.PullToRefreshListView;
import com.rallerel.microstep.util.Const;
import com.rallerel.microstep.util.Utils;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.valvirix.weibuyundong.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddFriendActivity extends BaseActivity implements PullToRefreshBase.OnPullRefreshListener<ListView> {

    /**
     * Set in initViewAfterOnCreate; initHeaderView relies on it, so the header can only be built
     * after the views are initialised.
     */
    private LayoutInflater inflater;

    private View view_search;
    private View headerView;
    private TextView tv_phone_contact, tv_recommend, tv_weibo, tv_wechat_friend, tv_qq;
    /**
     * Lets the user pick one number when a contact has more than one mobile.
     */
    private ContactListDialog contactListDialog;

    /**
     * May hold a single null entry when there is nothing to show, so the adapter must accept null
     * rows.
     */
    private List<FriendModel> list = new ArrayList<>();
    private SearchFriendAdapter adapter;
    /**
     * Index of the row whose add request is pending, read by addFriendRequestCallBack. Only one
     * index is kept, so a second tap before the reply replaces the first.
     */
    private int addPosition;

    private IWXAPI iwxapi;
    private Tencent mTencent;

    private AuthInfo mAuthInfo;
    private SsoHandler mSsoHandler;
    private Oauth2AccessToken mAccessToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.act_add_friend_list);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViewAfterOnCreate() {
        view_search = findById(R.id.view_search);
        inflater = LayoutInflater.from(mContext);
        refresh_list = findById(R.id.refresh_list);
        refresh_list.setOnRefreshListener(this);
        Utils.initListView(refresh_list, screen_width, mContext);
        view_search.setOnClickListener(this);
        setTitleStr("添加好友");
        getLeftTV().setOnClickListener(this);
    }

    @Override
    public void initDataAfterOnCreate() {
        initHeaderView();
        contactListDialog = new ContactListDialog(mContext);
        // The WeChat API is reused from global when present. Otherwise it is created, registered
        // with the app ID and stored, so other screens reuse the same instance.
        iwxapi = global.getWxapi();
        if (iwxapi == null) {
            iwxapi = WXAPIFactory.createWXAPI(this, Const.WECHAT_APP_ID, true);
            iwxapi.registerApp(Const.WECHAT_APP_ID);
            global.setWxapi(iwxapi);
        }
        // The QQ instance is handled the same way: reused from global, or created once and stored
        // there.
        mTencent = global.getmTencent();
        if (mTencent == null) {
            mTencent = Tencent.createInstance(Const.TENCENT_APP_ID, this);
            global.setmTencent(mTencent);
        }
        // Leaves the list non-empty, with one null row, before the first reply arrives.
        list.add(null);
        mAuthInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        mSsoHandler = new SsoHandler(this, mAuthInfo);
        // Add taps on rows come back through addFriendSelectInterface.
        adapter = new SearchFriendAdapter(mContext, list, addFriendSelectInterface);
        refresh_list.setAdapter(adapter);
        refresh_list.setRefreshing();
        refresh_list.getRefreshableView().addHeaderView(headerView);
        // Stays in the inherited params map, which addFriendSelectInterface later fills with
        // "friendid" too.
        params.put("day", 2);
    }

    private void initHeaderView() {
        headerView = inflater.inflate(R.layout.header_add_friends, null);
        tv_phone_contact = (TextView) headerView.findViewById(R.id.tv_phone_contact);
        tv_weibo = (TextView) headerView.findViewById(R.id.tv_weibo);
        tv_wechat_friend = (TextView) headerView.findViewById(R.id.tv_wechat_friend);
        tv_qq = (TextView) headerView.findViewById(R.id.tv_qq);
        tv_recommend = (TextView) headerView.findViewById(R.id.tv_recommend);

        // Four of the header entries report to onClick, which dispatches by view id.
        tv_phone_contact.setOnClickListener(this);
        tv_weibo.setOnClickListener(this);
        tv_wechat_friend.setOnClickListener(this);
        tv_qq.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Every case ends in super.onClick, which also receives the title's back view. The one
        // exception is the early return when WeChat is not installed.
        switch (view.getId()) {
            case R.id.view_search://搜索
                Utils.toFadeIn(mContext, new Intent(mContext, SearchFriendActivity.class), false);
                break;
            case R.id.tv_wechat_friend://微信好友
                if (!iwxapi.isWXAppInstalled()) {
                    toShow("您还未安装微信客户端");
                    return;
                }
                // Sends a web-page link card with title, description and thumbnail to a WeChat
                // chat (WXSceneSession). The current time in milliseconds serves as the
                // transaction id.
                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = Const.ShareInfo.shareUrl;
                WXMediaMessage msg = new WXMediaMessage(webpage);
                msg.title = Const.ShareInfo.title;
                msg.description = Const.ShareInfo.content;
                msg.setThumbImage(BitmapFactory.decodeResource(getResources(), R.drawable.share_icon));
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = String.valueOf(System.currentTimeMillis());
                req.message = msg;
                req.scene = SendMessageToWX.Req.WXSceneSession;
                iwxapi.sendReq(req);
                break;
            case R.id.tv_qq://QQ好友
                // The QQ share result reaches listener through the REQUEST_API branch of
                // onActivityResult.
                Bundle bundle = new Bundle();
                bundle.putInt("req_type", 1);
                bundle.putString("title", Const.ShareInfo.title);
                bundle.putString("summary", Const.ShareInfo.content);
                bundle.putString("targetUrl", Const.ShareInfo.shareUrl);
                bundle.putString("imageUrl", Const.ShareInfo.imageUrl);
                bundle.putString("appName", getString(R.string.app_name));
                mTencent.shareToQQ(this, bundle, listener);
                break;
            case R.id.tv_weibo://微博好友
                // With a stored Weibo token the friend list opens at once. Without one, SSO login
                // runs first, and authListener stores the token and opens the same screen.
                String access_token = SharePreManager.getString("weibo_token", null);
                if (TextUtils.isEmpty(access_token)) {
                    mSsoHandler.authorize(authListener);
                } else {
                    Utils.toLeftAnim(mContext, new Intent(mContext, WeiboFriendActivity.class), false);
                }
                break;
            case R.id.tv_phone_contact://手机通讯录好友
                // Request code 4 is matched in onActivityResult to read the picked contact.
                Utils.toLeftAnimForResult(mContext, new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), 4);
                break;
            default:
                break;
        }
        super.onClick(view);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK returns here, before the contact, QQ and Weibo branches.
        if (resultCode != RESULT_OK) return;
        if (requestCode == 4) {
            Uri uri = data.getData();
            // The picked contact's first row supplies its _ID, which selects its phone rows below.
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            if (cursor.moveToFirst()) {
                List<String> allPhones = new ArrayList<>();
                int phone_type;
                String phoneNumber = "";
                String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                // The loop keeps only TYPE_MOBILE numbers in allPhones, while phoneNumber ends up
                // holding the last number read, of any type.
                Cursor phoneCusor = getContentResolver().query(Phone.CONTENT_URI, null, Phone.CONTACT_ID + " = " + contactId, null, null);
                while (phoneCusor != null && phoneCusor.moveToNext()) {
                    phone_type = phoneCusor.getInt(phoneCusor.getColumnIndex(Phone.TYPE));
                    phoneNumber = phoneCusor.getString(phoneCusor.getColumnIndex(Phone.NUMBER));
                    if (phone_type == Phone.TYPE_MOBILE) {
                        allPhones.add(phoneNumber);
                    }
                }
                if (phoneCusor != null) {
                    phoneCusor.close();
                }
                // Example: a contact with two mobiles opens the chooser dialog; one mobile, or one
                // home number only, goes straight to the SMS screen.
                if (allPhones.size() > 1) {
                    contactListDialog.showDialog(allPhones, selectInterface);
                } else {
                    // Otherwise the SMS goes to the one mobile number; with none, to phoneNumber,
                    // which holds the last number the loop read, or is empty for a contact with no
                    // number, so the SMS app asks for one.
                    Uri smsToUri = Uri.parse("smsto:" + (allPhones.size() == 1 ? allPhones.get(0) : phoneNumber));
                    intent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
                    intent.putExtra("sms_body", getString(R.string.msg_template) + Const.ShareInfo.shareUrl);
                    Utils.toLeftAnim(mContext, intent, false);
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        // Passes the QQ share result on to the SDK, which calls listener.
        if (requestCode == com.tencent.connect.common.Constants.REQUEST_API) {
            Tencent.onActivityResultData(requestCode, resultCode, data, listener);
        }
        // Every OK result that reaches this point is also offered to the Weibo SSO handler, which
        // completes the login started in onClick.
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Called with the number picked in contactListDialog; it opens the same prefilled SMS as the
     * single-number path.
     */
    private SelectInterface selectInterface = new SelectInterface() {
        @Override
        public void select(int position, String cellphone) {
            Uri smsToUri = Uri.parse("smsto:" + cellphone);
            intent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
            intent.putExtra("sms_body", getString(R.string.msg_template) + Const.ShareInfo.shareUrl);
            Utils.toLeftAnim(mContext, intent, false);
        }
    };

    /**
     * listener receives QQ results from shareToQQ through onActivityResult.
     */
    private IUiListener listener = new IUiListener() {

        @Override
        public void onCancel() {
        }

        @Override
        public void onComplete(Object response) {
            try {
                // A null response parses as an empty object, so nothing is stored.
                JSONObject jData = new JSONObject(response == null ? "{}" : response.toString());
                // Stores credentials only when the reply carries an openid. The expiry is saved as
                // an absolute time: expires_in 7200 gives now plus 7,200,000 ms.
                if (!TextUtils.isEmpty(jData.optString("openid"))) {
                    SharePreManager.setString("QQ_openId", jData.optString("openid"));
                    SharePreManager.setString("QQ_token", jData.optString("access_token"));
                    SharePreManager.setString("QQ_expires_in", String.valueOf(System.currentTimeMillis() + (jData.optLong("expires_in") * 1000)));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(UiError uiError) {
        }
    };

    /**
     * A pull-down empties the list, and an empty first page puts the null row back; a pull-up
     * appends the parsed FriendModel rows.
     */
    private TRequestCallBack requestCallBack = new TRequestCallBack() {
        @Override
        public void callBack(JSONObject jData, JSONArray jArray, String msg, boolean isSuccess) {
            if (isSuccess) {
                if (pull_down) {
                    list.clear();
                    if (jArray.length() == 0) {
                        list.add(null);
                    }
                }
                has_more = Utils.JSonArray(jArray, records_of_page, new JsonInterface() {
                    @Override
                    public void parse(JSONObject jData, int position) {
                        list.add(FriendModel.parse(jData));
                    }
                });
                adapter.refreshData(list);
            } else {
                toShow(msg);
            }
            handler.sendEmptyMessage(0);
        }
    };

    /**
     * Receives the Weibo SSO result started in onClick.
     */
    private WeiboAuthListener authListener = new WeiboAuthListener() {
        @Override
        public void onComplete(Bundle bundle) {
            mAccessToken = Oauth2AccessToken.parseAccessToken(bundle);
            // A valid session stores the token, uid and absolute expiry (now plus expires_in
            // seconds times 1000), then opens the Weibo friend list. Otherwise the code from the
            // bundle is shown.
            if (mAccessToken.isSessionValid()) {
                SharePreManager.setString("weibo_token", bundle.getString("access_token"));
                SharePreManager.setString("weibo_openId", bundle.getString("uid"));
                SharePreManager.setString("weibo_expires_in", String.valueOf(System.currentTimeMillis() + (Long.valueOf(bundle.getString("expires_in")) * 1000)));
                Utils.toLeftAnim(mContext, new Intent(mContext, WeiboFriendActivity.class), false);
            } else {
                toShow("错误码" + bundle.getString("code"));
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

    /**
     * value is the row index and friendId the id to add. Both persist, in addPosition and params,
     * until the reply arrives.
     */
    private SelectInterface addFriendSelectInterface = new SelectInterface() {
        @Override
        public void select(int value, String friendId) {
            addPosition = value;
            params.put("friendid", friendId);
            requestData("add_friend", "请求中，请稍候..", addFriendRequestCallBack);
        }
    };

    /**
     * On success the row at addPosition is flagged as sent and the adapter redraws it. The list
     * object itself is unchanged.
     */
    private TRequestCallBack addFriendRequestCallBack = new TRequestCallBack() {
        @Override
        public void callBack(JSONObject jData, JSONArray jArray, String msg, boolean isSuccess) {
            if (isSuccess) {
                toShow("已成功发送好友请求");
                list.get(addPosition).sendRequest = true;
                adapter.notifyDataSetChanged();
            } else {
                toShow(msg);
            }
        }
    };

    /**
     * Both pull handlers set pull_down before requesting, since requestCallBack reads it to decide
     * between replacing and appending.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        pull_down = true;
        requestFirstData("recommend_friend", requestCallBack);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        pull_down = false;
        requestMoreData("recommend_friend", requestCallBack);
    }
}
