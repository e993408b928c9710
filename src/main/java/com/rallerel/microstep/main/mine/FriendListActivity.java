/*
 * Shows the current user's friends in an indexable list, loading them with "get_friend" and
 * reloading after a deletion or a FRIEND_COUNT_CHANGE event from the event bus. A deletion starts
 * in the adapter through callBackInterface, which records the friend id in delFriendId and sends
 * "del_friend". requestCallBackDel then reloads the list and removes the Rong IM conversations
 * whose target is that id. requestCallBack rebuilds the shared list from the response array and
 * hands it to the adapter. The activity registers with eventBus in initViewAfterOnCreate and
 * unregisters in onDestroy.
 */
package com.rallerel.microstep.main.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.rallerel.microstep.base.BaseActivity;
import com.rallerel.microstep.inteface.JsonInterface;
import com.rallerel.microstep.inteface.SelectInterface;
import com.rallerel.microstep.inteface.TRequestCallBack;
import com.rallerel.microstep.main.mine.adapter.MyFriendAdapter;
import com.rallerel.microstep.main.mine.model.FriendModel;
import com.rallerel.microstep.model.UpdateTypeModel;
import com.rallerel.microstep.thirdparty.indexListview.IndexableListView;
import com.rallerel.microstep.util.Utils;
import com.valvirix.weibuyundong.R;

import de.greenrobot.event.Subscribe;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Title : 我的好友列表
 */
public class FriendListActivity extends BaseActivity {

    private ListView refresh_list;
    private List<FriendModel> list = new ArrayList<FriendModel>();
    private MyFriendAdapter adapter;

    /**
     * 选择接口，选择后删除该好友
     */
    private SelectInterface callBackInterface = new SelectInterface() {
        @Override
        public void select(int index, String id) {
            // The id is kept in a field because the delete callback runs later and needs it to
            // find the conversations to remove.
            delFriendId = id;
            params.put("friendid", delFriendId);
            requestData("del_friend", "删除中，请稍候..", requestCallBackDel);
        }
    };

    private String delFriendId;
    private TRequestCallBack requestCallBackDel = new TRequestCallBack() {
        @Override
        public void callBack(JSONObject jData, JSONArray jArray, String msg, boolean success) {
            if (success) {
                requestData("get_friend", null, requestCallBack);

                //移除与该好友的会话
                List<Conversation> conversationList = RongIM.getInstance().getRongIMClient().getConversationList();
                // A null or empty conversation list skips the loop; every conversation whose
                // target id matches is removed, not just the first.
                if (conversationList != null && conversationList.size() != 0) {
                    for (Conversation conversation : conversationList) {
                        if (conversation.getTargetId().equals(delFriendId)) {
                            RongIM.getInstance().getRongIMClient().removeConversation(conversation.getConversationType(), conversation.getTargetId());
                        }
                    }
                }
            } else {
                toShow(msg);
            }
        }
    };

    private TRequestCallBack requestCallBack = new TRequestCallBack() {
        @Override
        public void callBack(JSONObject jData, JSONArray jArray, String msg, boolean success) {
            if (success) {
                // Cleared before parsing, so each successful load replaces the contents instead of
                // appending; a failed load leaves the old entries shown.
                list.clear();
                Utils.JSonArray(jArray, records_of_page, new JsonInterface() {
                    @Override
                    public void parse(JSONObject jData, int position) {

                        FriendModel model = FriendModel.parse(jData);
                        // Every entry from this request is marked as a friend.
                        model.isFriend = true;
                        list.add(model);

                    }
                });
                adapter.refreshData(list);
            } else {
                toShow(msg);
            }

            // Sent whether or not the request succeeded.
            handler.sendEmptyMessage(0);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.act_friend_list);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViewAfterOnCreate() {
        // The view in the layout must be an IndexableListView, because it is cast to that type to
        // turn on fast scrolling.
        refresh_list = findById(R.id.refresh_list);
        ((IndexableListView) refresh_list).setFastScrollEnabled(true);
        setTitleStr("我的好友");
        getLeftTV().setOnClickListener(this);
        getRightIV(R.drawable.add_friend).setOnClickListener(this);
        eventBus.register(this);

    }

    @Override
    public void initDataAfterOnCreate() {
        Utils.initFriendListView(refresh_list, mContext);
        adapter = new MyFriendAdapter(mContext, list, callBackInterface);
        refresh_list.setAdapter(adapter);
        // Put only here; the reloads after a deletion or an event do not set status again.
        params.put("status", 2);//2,我的好友
        requestData("get_friend", "", requestCallBack);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_right:
                Utils.toLeftAnim(mContext, new Intent(mContext, AddFriendActivity.class), false);
                break;
            default:
                break;
        }

        super.onClick(v);
    }

    /**
     * 事件发生改变
     */
    @Subscribe
    public void onEventMainThread(UpdateTypeModel model) {
        // Only a friend-count change reloads the list; other update types are ignored.
        switch (model.updateType) {

            /**
             * 我的好友数量发生改变
             */
            case FRIEND_COUNT_CHANGE:
                requestData("get_friend", null, requestCallBack);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        eventBus.unregister(this);
        super.onDestroy();
    }
}
