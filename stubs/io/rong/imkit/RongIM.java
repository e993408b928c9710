// Stand-in for RongCloud IMKit 2.x's RongIM entry point. The real kit works against RongCloud's chat server, which
// cannot be had here; this one drives a RongIMClient of the in-process server io.rong.imlib.ImServerStandIn.
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * The kit: one client, the private-chat screen start, and the listeners and user-info provider its views use.
 */
public class RongIM {
    private static RongIM instance;
    private static ConversationBehaviorListener behaviorListener;
    private static UserInfoProvider userInfoProvider;
    private static boolean cacheUserInfo;
    private static final Map<String, UserInfo> userInfoCache = new HashMap<>();

    private final RongIMClient client = new RongIMClient();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable unreadObserver;

    private RongIM() {
    }

    /** Nothing to set up in-process besides the instance. */
    public static void init(Context context) {
        // The context is unused here. The kit's init reads the app key from the manifest and
        // starts its IM service.
        getInstance();
    }

    /** Connects the kit's client; see {@link RongIMClient#connect}. */
    public static void connect(String token, RongIMClient.ConnectCallback callback) {
        getInstance().client.connect(token, callback);
    }

    public static synchronized RongIM getInstance() {
        if (instance == null) {
            instance = new RongIM();
        }
        return instance;
    }

    public RongIMClient getRongIMClient() {
        return client;
    }

    public void disconnect() {
        client.disconnect();
    }

    /**
     * Opens the private chat with targetUserId: an ACTION_VIEW intent on
     * rong://&lt;package&gt;/conversation/private?targetId=&lt;id&gt;&amp;title=&lt;title&gt;, which the app's
     * conversation activity handles.
     */
    public void startPrivateChat(Context context, String targetUserId, String title) {
        Uri uri = Uri.parse("rong://" + context.getPackageName()).buildUpon()
                .appendPath("conversation").appendPath(Conversation.ConversationType.PRIVATE.getName())
                .appendQueryParameter("targetId", targetUserId).appendQueryParameter("title", title).build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void setConversationBehaviorListener(ConversationBehaviorListener listener) {
        behaviorListener = listener;
    }

    /** The listener the conversation view reports clicks to, or null. */
    public static ConversationBehaviorListener getConversationBehaviorListener() {
        return behaviorListener;
    }

    /**
     * @param isCacheUserInfo keep the provider's answers (the cache starts empty for each provider)
     */
    public static synchronized void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        userInfoProvider = provider;
        cacheUserInfo = isCacheUserInfo;
        userInfoCache.clear();
    }

    public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
        getInstance().client.setOnReceiveMessageListener(listener);
    }

    public static void setConnectionStatusListener(RongIMClient.ConnectionStatusListener listener) {
        getInstance().client.setConnectionStatusListener(listener);
    }

    /**
     * Reports the unread count of conversations of these types now and, on the main looper, whenever it has
     * changed (checked after the kit's views have marked shown messages read).
     */
    public void setOnReceiveUnreadCountChangedListener(final OnReceiveUnreadCountChangedListener listener,
                                                       final Conversation.ConversationType... types) {
        final Runnable check = new Runnable() {
            private int last = -1;

            @Override
            public void run() {
                int count = client.getUnreadCount(types);
                if (count != last) {
                    last = count;
                    listener.onMessageIncreased(count);
                }
            }
        };
        client.removeObserver(unreadObserver);
        unreadObserver = new Runnable() {
            @Override
            public void run() {
                handler.post(check);
            }
        };
        client.addObserver(unreadObserver);
        check.run();
    }

    /** What the user-info provider says about userId (possibly cached), or null. Used by the kit's views. */
    public synchronized UserInfo getUserInfo(String userId) {
        UserInfo info = userInfoCache.get(userId);
        if (info == null && userInfoProvider != null) {
            info = userInfoProvider.getUserInfo(userId);
            if (info != null && cacheUserInfo) {
                userInfoCache.put(userId, info);
            }
        }
        return info;
    }

    /** Answers the kit's questions about users it shows. */
    public interface UserInfoProvider {
        /** The user's profile, or null when unknown. */
        UserInfo getUserInfo(String userId);
    }

    public interface OnReceiveUnreadCountChangedListener {
        /** count: the unread messages now (it may also have gone down). */
        void onMessageIncreased(int count);
    }

    /** Clicks in a conversation; each returns true when it handled the click, false for the kit's default. */
    public interface ConversationBehaviorListener {
        boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo user);

        boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType,
                                        UserInfo user);

        boolean onMessageClick(Context context, View view, Message message);

        boolean onMessageLinkClick(Context context, String link);

        boolean onMessageLongClick(Context context, View view, Message message);
    }
}
