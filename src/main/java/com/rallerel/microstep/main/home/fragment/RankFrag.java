/*
 * Shows a pull-to-refresh ranking list whose request URL and rank type come from the fragment
 * arguments. A pull-down requests the first page and a pull-up requests the next one, and both
 * share requestCallBack, which parses each JSON entry into a Rank, stores has_more and refreshes
 * the adapter. The inherited pull_down flag links the pull handlers to the callback: it decides
 * whether a reply replaces the list or is appended to it. The event-bus subscription made in
 * initViewAfterOnCreate requests the first page again when a friend count changes, and it is
 * released in onDestroyView.
 */
package com.rallerel.microstep.main.home.fragment;

import android.os.Bundle;
import android.widget.ListView;

import com.rallerel.microstep.adapter.RankAdapter;
import com.rallerel.microstep.base.BaseFragment;
import com.rallerel.microstep.enums.RankType;
import com.rallerel.microstep.inteface.JsonInterface;
import com.rallerel.microstep.inteface.TRequestCallBack;
import com.rallerel.microstep.model.Rank;
import com.rallerel.microstep.model.UpdateTypeModel;
import com.rallerel.microstep.thirdparty.pullToRefresh.PullToRefreshBase;
import com.rallerel.microstep.thirdparty.pullToRefresh.PullToRefreshListView;
import com.rallerel.microstep.util.Utils;
import com.valvirix.weibuyundong.R;

import de.greenrobot.event.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RankFrag extends BaseFragment implements PullToRefreshBase.OnPullRefreshListener<ListView> {

    private List<Rank> list = new ArrayList<>();
    private RankAdapter adapter;
    /**
     * Only a default; initDataAfterOnCreate replaces it with the type from the arguments before
     * the adapter is built.
     */
    private RankType rankType = RankType.FRIEND_RANK;
    private String action_url;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentLayout(R.layout.normal_list_layout);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViewAfterOnCreate() {
        refresh_list = findById(R.id.refresh_list);
        refresh_list.setOnRefreshListener(this);
        eventBus.register(this);
    }

    @Override
    public void initDataAfterOnCreate() {
        action_url = getArguments().getString("url");
        // A missing "type" argument reads as 0, which RankType.getType maps to a rank type.
        rankType = RankType.getType(getArguments().getInt("type", 0));
        // The friend ranking gets its own list styling, and every other type gets the generic
        // setup sized by screen_width.
        if (rankType == RankType.FRIEND_RANK) {
            Utils.initFriendRankListView(refresh_list, mContext);
        } else {
            Utils.initListView(refresh_list, screen_width, mContext);
        }
        adapter = new RankAdapter(mContext, list, rankType);
        refresh_list.setAdapter(adapter);
        // Puts the list into its refreshing state once the adapter is attached.
        refresh_list.setRefreshing();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        pull_down = true;
        requestFirstData(action_url, requestCallBack);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        pull_down = false;
        requestMoreData(action_url, requestCallBack);
    }

    /**
     * On success, a pull-down empties the list before parsing, so the page replaces it, while a
     * pull-up appends. handler gets message 0 on success and on failure alike.
     */
    private TRequestCallBack requestCallBack = new TRequestCallBack() {
        @Override
        public void callBack(JSONObject jData, JSONArray jArray, String msg, boolean isSuccess) {
            if (isSuccess) {
                if (pull_down) {
                    list.clear();
                }
                has_more = Utils.JSonArray(jArray, records_of_page, new JsonInterface() {
                    @Override
                    public void parse(JSONObject jData, int position) {
                        // Each entry is parsed with the rankType current at reply time.
                        list.add(Rank.parseForFriend(jData, rankType));
                    }
                });
                adapter.refreshData(list);
            } else {
                toShow(msg);
            }
            handler.sendEmptyMessage(0);
        }
    };

    @Subscribe
    public void onEvent(UpdateTypeModel typeModel) {
        // Only FRIEND_COUNT_CHANGE triggers a reload; every other update type is ignored.
        switch (typeModel.updateType) {
            case FRIEND_COUNT_CHANGE:
                requestFirstData(action_url, requestCallBack);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // Pairs with the register call in initViewAfterOnCreate, so a destroyed view gets no more
        // events.
        eventBus.unregister(this);
        super.onDestroyView();
    }
}
