/*
 * Connects RongCloud IM callbacks to the app. initListener registers listeners that re-post each
 * event onto the main thread. There, onMessage separates friend notices from chat messages,
 * onKicked shows the re-login dialog, and unread-count changes update Global and go out on the
 * EventBus. init creates the single instance and getInstance returns it, so init must run before
 * getInstance and initListener.
 */
package com.rallerel.microstep.util;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import com.rallerel.microstep.dialog.NewFriendDialog;
import com.rallerel.microstep.enums.MessageType;
import com.rallerel.microstep.enums.UpdateType;
import com.rallerel.microstep.inteface.CallBackInterface;
import com.rallerel.microstep.main.mine.model.FriendModel;
import com.rallerel.microstep.model.UpdateTypeModel;
import com.rallerel.microstep.readwrite.Global;
import com.valvirix.weibuyundong.R;

import de.greenrobot.event.EventBus;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import org.json.JSONObject;

/**
 * RongCloud IM listeners. Friend notices (MessageType 1000–1003) arrive as text messages whose
 * content is JSON: {"type":1000, "userid", "nickname", "sex", "avatar"} of the other user. A
 * request (1000) is shown as NewFriendDialog over the home page; other messages raise the
 * unread dot and a message notification.
 */
public class RongCloudEvent {

    private static final String MSG_CHANNEL_ID = "message";
    /**
     * One fixed id, so each new message notification replaces the one already shown.
     */
    private static final int MSG_NOTICE_ID = 1002;
    /**
     * Set once by the first init; later init calls keep the first context and EventBus.
     */
    private static RongCloudEvent instance;

    private Context context;
    private EventBus eventBus;
    private Global global;
    /**
     * Bound to the main looper, so dialogs, notifications and EventBus posts run on the UI thread
     * whichever thread the IM library calls back on.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private RongCloudEvent(Context context, EventBus eventBus) {
        // The application context is kept because the instance is static and lives as long as the
        // process.
        this.context = context.getApplicationContext();
        this.eventBus = eventBus;
        this.global = Global.getInstance(context);
    }

    public static void init(Context context, EventBus eventBus) {
        if (instance == null) {
            instance = new RongCloudEvent(context, eventBus);
        }
    }

    /** Null until init has run. */
    public static RongCloudEvent getInstance() {
        return instance;
    }

    /**
     * Registers the receive, connection and unread-count listeners (after the IM connected).
     */
    public void initListener() {
        RongIM.setOnReceiveMessageListener(new RongIMClient.OnReceiveMessageListener() {
            @Override
            public boolean onReceived(final Message message, int left) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onMessage(message);
                    }
                });
                return false;
            }
        });
        RongIM.setConnectionStatusListener(new RongIMClient.ConnectionStatusListener() {
            @Override
            public void onChanged(ConnectionStatus status) {
                // Other connection states are ignored.
                if (status == ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onKicked();
                        }
                    });
                }
            }
        });
        // Counts only private conversations.
        RongIM.getInstance().setOnReceiveUnreadCountChangedListener(new RongIM.OnReceiveUnreadCountChangedListener() {
            @Override
            public void onMessageIncreased(final int count) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Any positive count raises the unread dot, and the MSG_COUNT_CHANGE event
                        // lets subscribers redraw it.
                        global.setHasNewMsg(count > 0);
                        eventBus.post(new UpdateTypeModel(false, UpdateType.MSG_COUNT_CHANGE));
                    }
                });
            }
        }, Conversation.ConversationType.PRIVATE);
    }

    private void onMessage(Message message) {
        JSONObject notice = friendNotice(message);
        if (notice == null) {
            notifyMessage(message);
            return;
        }
        final FriendModel friend = FriendModel.parseForMsg(notice);
        // A type inside the notice range that none of these cases match does nothing.
        switch (MessageType.getType(notice.optInt("type"))) {
            case ADD_FRIEND:
                Activity main = global.getMainActivity();
                // With no home page, or with notices switched off, the request is dropped without
                // a dialog.
                if (main != null && global.isShowNotice()) {
                    new NewFriendDialog(main).showDialog(friend, new CallBackInterface() {
                        @Override
                        public void callback(boolean agree) {
                            // Only an accepted request records the user as a friend in msgFriends
                            // under its userId; a refusal stores nothing here.
                            if (agree) {
                                friend.isFriend = true;
                                global.msgFriends().put(friend.userId, friend);
                            }
                        }
                    });
                }
                break;
            case AGREE:
                friend.isFriend = true;
                global.msgFriends().put(friend.userId, friend);
                // AGREE and DEL_FRIEND both post FRIEND_COUNT_CHANGE so that friend counts
                // refresh.
                eventBus.post(new UpdateTypeModel(false, UpdateType.FRIEND_COUNT_CHANGE));
                break;
            case DEL_FRIEND:
                global.msgFriends().remove(friend.userId);
                eventBus.post(new UpdateTypeModel(false, UpdateType.FRIEND_COUNT_CHANGE));
                break;
            default:
                break;
        }
    }

    /** The JSON of a friend notice, or null for a chat message. */
    private JSONObject friendNotice(Message message) {
        if (!(message.getContent() instanceof TextMessage)) {
            return null;
        }
        try {
            // Text that is not a JSON object throws, and the catch treats it as a chat message.
            JSONObject json = new JSONObject(((TextMessage) message.getContent()).getContent());
            int type = json.optInt("type");
            // A missing type reads as 0 and falls outside the range. Example: {"type":1002} is a
            // notice, while {"type":5} is a chat message.
            return type >= MessageType.ADD_FRIEND.getValue() && type <= MessageType.DEL_FRIEND.getValue() ? json : null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Message notification; a tap sends ACTION_CLICK_NOTIFICATION_FRIEND.
     */
    private void notifyMessage(Message message) {
        // No notification is shown when logged out or when the user has turned notices off.
        if (!global.isLogin() || !global.isShowNotice()) {
            return;
        }
        // Non-text messages show a fixed fallback text instead of their content.
        String text = message.getContent() instanceof TextMessage ? ((TextMessage) message.getContent()).getContent()
                : "您有一条新消息";
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context,
                Utils.channel(context, MSG_CHANNEL_ID, NotificationManager.IMPORTANCE_DEFAULT))
                .setSmallIcon(R.drawable.notice_icon).setContentTitle(context.getString(R.string.app_name))
                .setContentText(text).setAutoCancel(true)
                .setContentIntent(Utils.noticeIntent(context, "ACTION_CLICK_NOTIFICATION_FRIEND"));
        Utils.notificationManager(context).notify(MSG_NOTICE_ID, builder.build());
    }

    /**
     * Logged in on another device: the re-login dialog over the home page, unless the user has
     * logged out here.
     */
    private void onKicked() {
        Activity main = global.getMainActivity();
        if (global.isToLogout() || !global.isLogin() || main == null) {
            return;
        }
        // Dismisses a re-login dialog that is already showing, so a second kick does not stack two
        // dialogs.
        if (global.getReLoginDialog() != null && global.getReLoginDialog().isShowing()) {
            global.getReLoginDialog().dismiss();
        }
        global.createReLoginDialog(main).show();
    }
}
