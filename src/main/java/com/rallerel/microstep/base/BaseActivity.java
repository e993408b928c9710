/*
 * Gives every screen the shared singletons, request paging and title-bar helpers. onCreate fills
 * mContext, global, eventBus, imageLoader, a new params map, the launch intent and screen_width.
 * It then colours the status bar and runs the two init hooks. Paged lists go through
 * requestFirstData and requestMoreData, which write page and pagesize into params and post through
 * requestData. pull_down, has_more and current_page are the state these calls share with the
 * subclass callbacks, and message 0 on the handler stops refresh_list.
 */
package com.rallerel.microstep.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.rallerel.microstep.enums.MethodType;
import com.rallerel.microstep.enums.RequestType;
import com.rallerel.microstep.inteface.ActivityInterface;
import com.rallerel.microstep.inteface.TRequestCallBack;
import com.rallerel.microstep.readwrite.Global;
import com.rallerel.microstep.readwrite.SharePreManager;
import com.rallerel.microstep.thirdparty.pullToRefresh.PullToRefreshListView;
import com.rallerel.microstep.util.Const;
import com.rallerel.microstep.util.Utils;
import com.valvirix.weibuyundong.R;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

/**
 * Base of the app's screens. A subclass calls setContentView (and may set whiteFont /
 * statusBgColor) before super.onCreate; onCreate then sets up the fields and the status bar and
 * runs initViewAfterOnCreate, then initDataAfterOnCreate.
 */
public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener, ActivityInterface {

    protected Context mContext;
    protected Global global;
    protected EventBus eventBus;
    protected ImageLoader imageLoader;
    protected Intent intent;
    /** Request parameters shared by all requests of the screen; never cleared. */
    protected HashMap<String, Object> params;
    /**
     * Width stored under screen_width in SharePreManager, or the display's pixel width when
     * nothing is stored.
     */
    protected int screen_width;

    protected PullToRefreshListView refresh_list;
    /** True: the answer replaces the list; false: it is appended. */
    protected boolean pull_down = true;
    /**
     * This class only ever sets has_more to true; once it is false, requestMoreData stops asking
     * for pages.
     */
    protected boolean has_more = true;
    /**
     * Sent as pagesize with every page request; a subclass may change it before paging starts.
     */
    protected int records_of_page = 10;
    /**
     * Page of the last page request, counting from 1; requestFirstDataLoading resets it and each
     * more-request raises it.
     */
    protected int current_page = 1;
    protected BaseFragment lastFragment;

    /** Status bar icons drawn white. */
    protected boolean whiteFont;
    /** Colour resource of the status bar, 0 = default. */
    protected int statusBgColor;

    /** Message 0: loading finished, stop the pull-to-refresh spinner. */
    protected Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The handler runs on the main looper, so a message sent from any thread stops the
            // spinner on the UI thread; with no refresh_list it does nothing.
            if (msg.what == 0 && refresh_list != null) {
                refresh_list.onRefreshComplete();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        global = Global.getInstance(this);
        eventBus = EventBus.getDefault();
        imageLoader = ImageLoader.getInstance();
        // Each screen instance gets its own map, so parameters never carry over between screens.
        params = new HashMap<>();
        intent = getIntent();
        screen_width = SharePreManager.getInt("screen_width", getResources().getDisplayMetrics().widthPixels);
        // whiteFont and statusBgColor are read here, which is why a subclass has to set them
        // before calling super.onCreate.
        Utils.statusBarColor(this, null, whiteFont, statusBgColor);
        // Views come first, then data, so initDataAfterOnCreate can use views found in
        // initViewAfterOnCreate; both need the layout to be set already.
        initViewAfterOnCreate();
        initDataAfterOnCreate();
    }

    /**
     * Default: the title bar's back view (iv_left) goes back.
     */
    @Override
    public void onClick(View v) {
        // An override that still wants back handling must reach this check, for example through
        // super.onClick.
        if (v.getId() == R.id.iv_left) {
            Utils.toRightAnim(mContext);
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findById(int id) {
        // The cast is unchecked: a wrong target type fails with ClassCastException where the
        // result is assigned, and an unknown id gives null.
        return (T) findViewById(id);
    }

    public void toShow(String text) {
        // Null or empty text shows nothing.
        if (!TextUtils.isEmpty(text)) {
            // The single Toast from Global is reused, so a new text replaces the one on screen.
            global.getToast().setText(text);
            global.getToast().show();
        }
    }

    public void toShow(int resId) {
        toShow(getString(resId));
    }

    /** The title bar's back view, shown. */
    public TextView getLeftTV() {
        TextView tv = findViewById(R.id.iv_left);
        tv.setVisibility(View.VISIBLE);
        return tv;
    }

    /** The title bar's right text, set and shown. */
    public TextView getRightTV(String text) {
        TextView tv = findViewById(R.id.tv_right);
        tv.setText(text);
        tv.setVisibility(View.VISIBLE);
        return tv;
    }

    /** The title bar's right image, set and shown. */
    public ImageView getRightIV(int resId) {
        ImageView iv = findViewById(R.id.iv_right);
        iv.setImageResource(resId);
        iv.setVisibility(View.VISIBLE);
        return iv;
    }

    public void setTitleStr(String title) {
        TextView tv = findViewById(R.id.tv_title);
        tv.setText(title);
    }

    /**
     * Puts the same listener on each view; a null entry throws NullPointerException.
     */
    public void registerOnClickListenter(View.OnClickListener listener, View... views) {
        for (View view : views) {
            view.setOnClickListener(listener);
        }
    }

    /**
     * Posts params to the action. loadingText: null = no loading dialog, "" = the default text.
     */
    public void requestData(String action, String loadingText, TRequestCallBack callBack) {
        // action is appended to Const.BASE_URL, and the screen's own params map is handed over, so
        // whatever it holds now goes with the request.
        new AsyncRequest(mContext, Const.BASE_URL + action, params, loadingText, callBack).doWork();
    }

    /**
     * A third-party GET at a full url; the callback gets the raw JSON.
     */
    public void requestDataCustom(String url, String loadingText, TRequestCallBack callBack) {
        // The url is used as given, without BASE_URL, but params still go with it.
        AsyncRequest request = new AsyncRequest(mContext, url, params, loadingText, callBack);
        request.setRequestType(RequestType.CUSTOM_REQUEST);
        request.setMethodType(MethodType.GET);
        request.doWork();
    }

    /** First page, no loading dialog. */
    public void requestFirstData(String action, TRequestCallBack callBack) {
        requestFirstDataLoading(action, null, callBack);
    }

    /** First page: resets the paging and has_more, sets pull_down. */
    public void requestFirstDataLoading(String action, String loadingText, TRequestCallBack callBack) {
        // Example: after pages 1 to 3 were loaded, this starts again at page 1, and since
        // pull_down is true the answer replaces the list.
        current_page = 1;
        pull_down = true;
        has_more = true;
        requestPage(action, current_page, loadingText, callBack);
    }

    /** Next page; when the last page was not full only says so and ends the refresh. */
    public void requestMoreData(String action, TRequestCallBack callBack) {
        // When has_more is false, no request is sent; the no_more_data toast and message 0 end the
        // refresh gesture.
        if (!has_more) {
            toShow(R.string.no_more_data);
            // Sent through the handler, so the spinner stops after this call returns rather than
            // inside it.
            handler.sendEmptyMessage(0);
            return;
        }
        requestMoreDataLoading(action, null, callBack);
    }

    /** Next page (current_page++), with a loading dialog. */
    public void requestMoreDataLoading(String action, String loadingText, TRequestCallBack callBack) {
        // There is no has_more check here, and pull_down is left unchanged; current_page rises
        // before the request (for example 1 to 2) and nothing lowers it again if the request
        // fails.
        current_page++;
        requestPage(action, current_page, loadingText, callBack);
    }

    private void requestPage(String action, int page, String loadingText, TRequestCallBack callBack) {
        // page and pagesize stay in params afterwards, so later requestData calls from this screen
        // carry them too; with records_of_page 10 and page 2 the server receives page=2 and
        // pagesize=10.
        params.put("page", page);
        params.put("pagesize", records_of_page);
        requestData(action, loadingText, callBack);
    }
}
