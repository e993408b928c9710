/*
 * Hosts a RongIM conversation screen, titled from the "title" query parameter of the launching
 * intent's data URI. The activity acts as RongIM's conversation behavior listener. It opens the
 * user detail screen for portrait taps on users found in global.msgFriends(), opens http and https
 * links in HtmlNormalActivity, and offers copy or delete on a message long press. A false return
 * leaves the event to RongIM. Here the init methods are called from onCreate itself, after
 * setContentView.
 */
package com.rallerel.microstep.main.mine;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.rallerel.microstep.base.BaseFragActivity;
import com.rallerel.microstep.dialog.OperationListDialog;
import com.rallerel.microstep.inteface.ActivityInterface;
import com.rallerel.microstep.inteface.SelectInterface;
import com.rallerel.microstep.main.home.HtmlNormalActivity;
import com.rallerel.microstep.util.Utils;
import com.valvirix.weibuyundong.R;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

import java.util.Locale;

public class ConversationActivity extends BaseFragActivity implements ActivityInterface, RongIM.ConversationBehaviorListener {

    private OperationListDialog operationListDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_conversation);
        // Runs after setContentView so the title views exist when setTitleStr is called.
        initViewAfterOnCreate();
        initDataAfterOnCreate();
    }

    @Override
    public void initViewAfterOnCreate() {
        RongIM.setConversationBehaviorListener(this);
        // The intent must carry a data URI, since getData() is dereferenced directly.
        String title = getIntent().getData().getQueryParameter("title");
        setTitleStr(title);
        getLeftTV().setOnClickListener(this);
    }

    @Override
    public void initDataAfterOnCreate() {
        operationListDialog = new OperationListDialog(mContext);
    }

    @Override
    protected void onResume() {
        // The friend provider is set again on every resume, before the conversation redraws, and
        // this screen takes back RongIM's behavior listener that onPause released.
        Utils.setFriendProvider(global);
        RongIM.setConversationBehaviorListener(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        // The listener is static; released here, it keeps no closed screen.
        RongIM.setConversationBehaviorListener(null);
        super.onPause();
    }

    @Override
    public boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo user) {
        // Built before the check, but started only for users found in msgFriends.
        intent = new Intent(mContext, UserInfoDetailActivity.class);
        if (global.msgFriends().containsKey(user.getUserId())) {
            intent.putExtra("userId", user.getUserId());
            Utils.toLeftAnim(mContext, intent, false);
        } else if (global.msgFriends().containsKey(user.getUserId())) {
            intent.putExtra("userId", user.getUserId());
            Utils.toLeftAnim(mContext, intent, false);
        } else {
            // Users not in msgFriends return false, leaving the tap to RongIM.
            return false;
        }
        return true;
    }

    @Override
    public boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo user) {
        // Long presses on portraits and taps on messages are left to RongIM.
        return false;
    }

    @Override
    public boolean onMessageClick(Context context, View view, Message message) {
        return false;
    }

    @Override
    public boolean onMessageLinkClick(Context context, String link) {
        String lowerLink = link.toLowerCase(Locale.ENGLISH);
        if (lowerLink.startsWith("http://") || lowerLink.startsWith("https://")) {
            Intent intent = new Intent(mContext, HtmlNormalActivity.class);
            intent.putExtra("url", link);
            Utils.toLeftAnim(mContext, intent, false);
            return true;
        }
        // Other schemes, such as mailto or tel, go back to RongIM.
        return false;
    }

    @Override
    public boolean onMessageLongClick(Context context, View view, final Message message) {
        // Returning true marks every message long press as handled by this dialog.
        operationListDialog.showDialog(new SelectInterface() {
            @Override
            public void select(int value, String text) {
                // Value 1 copies the text, and any other value deletes the message. Only a
                // TextMessage has text to copy; other content copies nothing.
                if (value == 1) {
                    ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    if (message.getContent() instanceof TextMessage)
                        clip.setPrimaryClip(ClipData.newPlainText(null, ((TextMessage) message.getContent()).getContent()));
                } else
                    RongIM.getInstance().getRongIMClient().deleteMessages(new int[]{message.getMessageId()});
            }
        });
        return true;
    }
}
