/*
 * Hosts the IM conversation list under the shared title bar. The back view goes to the base
 * onClick. Each resume sets the friend provider from global, clears the unread flag, and posts a
 * MSG_COUNT_CHANGE update on the event bus.
 */
package com.rallerel.microstep.main.mine;

import android.os.Bundle;

import com.rallerel.microstep.base.BaseFragActivity;
import com.rallerel.microstep.enums.UpdateType;
import com.rallerel.microstep.inteface.ActivityInterface;
import com.rallerel.microstep.model.UpdateTypeModel;
import com.rallerel.microstep.util.Utils;
import com.valvirix.weibuyundong.R;

import de.greenrobot.event.EventBus;

/**
 * Title : 消息（融云会话列表）
 * Hosts RongIM's conversation list (frag_conversation_list); a conversation opens ConversationActivity.
 */
public class ConversationListActivity extends BaseFragActivity implements ActivityInterface {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // As in ConversationActivity, super.onCreate runs first and the init hooks are called here.
        super.onCreate(savedInstanceState);
        // The layout can come after super.onCreate because BaseFragActivity touches no views; the
        // hooks then find the title bar in it.
        setContentView(R.layout.act_conversation_list);
        initViewAfterOnCreate();
        initDataAfterOnCreate();
    }

    @Override
    public void initViewAfterOnCreate() {
        setTitleStr("消息");
        // The listener is this activity, so BaseFragActivity.onClick handles the back view.
        getLeftTV().setOnClickListener(this);
    }

    @Override
    public void initDataAfterOnCreate() {
    }

    @Override
    protected void onResume() {
        // The friend provider is set again on every resume, so the list shows current names.
        Utils.setFriendProvider(global);
        // The list shows the new messages, so the home page's red dot goes off.
        global.setHasNewMsg(false);
        // BaseFragActivity has no eventBus field, so the default bus is fetched directly.
        EventBus.getDefault().post(new UpdateTypeModel(false, UpdateType.MSG_COUNT_CHANGE));
        super.onResume();
    }
}
