/*
 * Lets the user look up other users by nickname and send friend requests from the results. Tapping
 * tv_search puts the typed text into params as keyword and sends a "search_friend" request, while
 * pull-down and pull-up reuse that key through requestFirstData and requestMoreData. All three
 * answer through requestCallBack, which replaces the list when pull_down is set and appends
 * otherwise. The adapter calls addFriendSelectInterface with a row position and friend id; this
 * sends "add_friend" and, on success, flags that row's sendRequest so the row can be redrawn.
 */
package com.rallerel.microstep.main.mine;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.rallerel.microstep.base.BaseActivity;
import com.rallerel.microstep.inteface.JsonInterface;
import com.rallerel.microstep.inteface.SelectInterface;
import com.rallerel.microstep.inteface.TRequestCallBack;
import com.rallerel.microstep.main.mine.adapter.SearchFriendAdapter;
import com.rallerel.microstep.main.mine.model.FriendModel;
import com.rallerel.microstep.thirdparty.pullToRefresh.PullToRefreshBase;
import com.rallerel.microstep.thirdparty.pullToRefresh.PullToRefreshListView;
import com.rallerel.microstep.util.Utils;
import com.valvirix.weibuyundong.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchFriendActivity extends BaseActivity implements
        PullToRefreshBase.OnPullRefreshListener<ListView> {

    private EditText et_nick_name;
    private TextView tv_search;
    /**
     * Shared with SearchFriendAdapter; addPosition indexes into it when an add request succeeds.
     */
    private List<FriendModel> list = new ArrayList<FriendModel>();
    private SearchFriendAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate so the content view exists when the base class's
        // onCreate runs.
        setContentView(R.layout.act_search_friend);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViewAfterOnCreate() {
        refresh_list = findById(R.id.refresh_list);
        refresh_list.setOnRefreshListener(this);
        Utils.initListView(refresh_list, screen_width, mContext);
        et_nick_name = findById(R.id.et_nick_name);
        tv_search = findById(R.id.tv_search);
        tv_search.setOnClickListener(this);
        setTitleStr("查找好友");
        getLeftTV().setOnClickListener(this);
    }

    @Override
    public void initDataAfterOnCreate() {
        // The adapter gets addFriendSelectInterface so that its rows can start add-friend
        // requests.
        adapter = new SearchFriendAdapter(mContext, list,
                addFriendSelectInterface);
        refresh_list.setAdapter(adapter);
        refresh_list.setRefreshing();
        // The "day" entry goes into the shared params only after setRefreshing has been called.
        params.put("day", "2");
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        pull_down = true;
        requestFirstData("search_friend", requestCallBack);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        pull_down = false;
        requestMoreData("search_friend", requestCallBack);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the release of the back key triggers the fade-out, and the event still goes on to
        // super.dispatchKeyEvent.
        if (event.getAction() == KeyEvent.ACTION_UP
                && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            Utils.toFadeOut(mContext);
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                // Same exit path that dispatchKeyEvent takes for the back key.
                Utils.toFadeOut(mContext);
                break;
            case R.id.tv_search:
                String condiction = et_nick_name.getText().toString();
                // An empty nickname shows a toast and returns before keyword is set or any request
                // is sent.
                if (TextUtils.isEmpty(condiction)) {
                    toShow("昵称不能为空");
                    return;
                }
                params.put("keyword", condiction);
                // Setting pull_down makes requestCallBack clear the old results, so a new search
                // replaces the list rather than appending to it.
                pull_down = true;
                // An empty string is passed as the second argument here, whereas add_friend passes
                // a waiting message.
                requestData("search_friend", "", requestCallBack);
                Utils.hidenSoftInput(mContext, et_nick_name);
                break;
        }
    }

    private TRequestCallBack requestCallBack = new TRequestCallBack() {

        @Override
        public void callBack(JSONObject jData, JSONArray jArray, String msg,
                             boolean success) {
            if (success) {
                if (pull_down) {
                    list.clear();
                }
                // Results are read from the top-level jArray rather than from a "data" field of
                // jData, and has_more comes from Utils.JSonArray with records_of_page.
                has_more = Utils.JSonArray(
                        jArray,
                        records_of_page,
                        new JsonInterface() {

                            @Override
                            public void parse(JSONObject jData, int index) {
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
     * Row of the most recent add-friend tap, read back when that request's response arrives.
     */
    private int addPosition;
    private SelectInterface addFriendSelectInterface = new SelectInterface() {

        @Override
        public void select(int position, String friendId) {
            addPosition = position;
            // friendid is added to the same params map as keyword and day, and nothing here
            // removes it afterwards.
            params.put("friendid", friendId);
            requestData("add_friend", "请求中，请稍候..", addFriendRequestCallBack);
        }
    };

    private TRequestCallBack addFriendRequestCallBack = new TRequestCallBack() {

        @Override
        public void callBack(JSONObject jData, JSONArray jArray, String msg,
                             boolean success) {
            // Unlike the search callback, this one sends no handler message on either branch.
            if (success) {
                toShow("已成功发送好友请求");
                // Marks the tapped row so the adapter can show that the request was sent;
                // notifyDataSetChanged redraws the list without replacing it.
                list.get(addPosition).sendRequest = true;
                adapter.notifyDataSetChanged();
            } else {
                toShow(msg);
            }
        }
    };
}
