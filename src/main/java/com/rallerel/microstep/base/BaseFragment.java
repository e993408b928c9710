/*
 * Gives each pager page the shared singletons, a params map and paging in both directions.
 * onCreate takes the hosting Activity as mContext. onCreateView inflates layoutId without
 * attaching it and keeps the result in rootView, which findById searches. The three request
 * methods move current_page or current_page_up, write page and pagesize into params and post
 * without a loading dialog. Message 0 on the handler stops refresh_list.
 */
package com.rallerel.microstep.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rallerel.microstep.inteface.ActivityInterface;
import com.rallerel.microstep.inteface.TRequestCallBack;
import com.rallerel.microstep.readwrite.Global;
import com.rallerel.microstep.readwrite.SharePreManager;
import com.rallerel.microstep.thirdparty.pullToRefresh.PullToRefreshListView;
import com.rallerel.microstep.util.Const;
import com.valvirix.weibuyundong.R;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

/**
 * Base of the pager pages. A subclass calls setContentLayout before super.onCreate; each time the
 * view is created the layout is inflated and initViewAfterOnCreate, then initDataAfterOnCreate
 * run.
 */
public abstract class BaseFragment extends Fragment implements ActivityInterface {

    protected Context mContext;
    protected Global global;
    protected EventBus eventBus;
    /** Request parameters shared by all requests of the page; never cleared. */
    protected HashMap<String, Object> params = new HashMap<>();
    protected int screen_width;

    protected PullToRefreshListView refresh_list;
    /** True: the answer replaces the list; false: it is appended. */
    protected boolean pull_down = true;
    protected boolean has_more = true;
    protected int records_of_page = 10;
    /** Page of downward paging. */
    protected int current_page = 1;
    /** Page of upward paging (earlier pages, may go to 0 and below). */
    protected int current_page_up = 1;

    /** Message 0: loading finished, stop the pull-to-refresh spinner. */
    protected Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The handler runs on the main looper, so the spinner is stopped on the UI thread;
            // with no refresh_list it does nothing.
            if (msg.what == 0 && refresh_list != null) {
                refresh_list.onRefreshComplete();
            }
        }
    };

    /**
     * Must be set before onCreateView runs; an unset value of 0 is not a valid layout.
     */
    private int layoutId;
    private View rootView;

    public void setContentLayout(int layoutId) {
        this.layoutId = layoutId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hosting Activity, taken once here; it serves as the context for Global and for
        // requests.
        mContext = getActivity();
        global = Global.getInstance(mContext);
        eventBus = EventBus.getDefault();
        screen_width = SharePreManager.getInt("screen_width", getResources().getDisplayMetrics().widthPixels);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated again each time the view is recreated, for example when a pager
        // destroys and rebuilds the page. Both hooks then run again and must cope with running
        // more than once.
        rootView = inflater.inflate(layoutId, container, false);
        initViewAfterOnCreate();
        initDataAfterOnCreate();
        return rootView;
    }

    /** Looks the id up in this page's view (usable inside the hooks). */
    @SuppressWarnings("unchecked")
    public <T extends View> T findById(int id) {
        // Searches rootView only, so it gives null for ids outside the page and throws if
        // onCreateView has not run yet.
        return (T) rootView.findViewById(id);
    }

    public void toShow(String text) {
        if (!TextUtils.isEmpty(text)) {
            global.getToast().setText(text);
            global.getToast().show();
        }
    }

    /**
     * Posts params to the action. loadingText: null = no loading dialog, "" = the default text.
     */
    public void requestData(String action, String loadingText, TRequestCallBack callBack) {
        new AsyncRequest(mContext, Const.BASE_URL + action, params, loadingText, callBack).doWork();
    }

    /** First page: resets both page counters and has_more, sets pull_down. */
    public void requestFirstData(String action, TRequestCallBack callBack) {
        // Both directions start again at 1, so after a refresh requestMoreData asks for page 2 and
        // requestLessData for page 0.
        current_page = 1;
        current_page_up = 1;
        pull_down = true;
        has_more = true;
        requestPage(action, current_page, callBack);
    }

    /** Next page (current_page++); when the last page was not full only says so and ends the refresh. */
    public void requestMoreData(String action, TRequestCallBack callBack) {
        // When has_more is false, no request is sent; the toast and message 0 (sent through the
        // handler) stop the spinner after this call returns.
        if (!has_more) {
            toShow(getString(R.string.no_more_data));
            handler.sendEmptyMessage(0);
            return;
        }
        current_page++;
        requestPage(action, current_page, callBack);
    }

    /** The page before the earliest loaded (current_page_up--), for lists that grow upward. */
    public void requestLessData(String action, TRequestCallBack callBack) {
        // There is no has_more check and no lower bound: from 1 it asks for 0, then -1 and so on,
        // and pull_down is left unchanged.
        current_page_up--;
        requestPage(action, current_page_up, callBack);
    }

    private void requestPage(String action, int page, TRequestCallBack callBack) {
        // page and pagesize stay in params for later requests of this page; for example,
        // requestMoreData after a refresh sends page=2 and pagesize=10.
        params.put("page", page);
        params.put("pagesize", records_of_page);
        // Paging never shows a loading dialog, because loadingText is null.
        requestData(action, null, callBack);
    }
}
