// Stand-in for RongCloud IMLib 2.x's RongIMClient: a client of the in-process server ImServerStandIn (the real one
// talks to RongCloud's chat server, which cannot be had here). Callbacks and listeners run on the main looper.
package io.rong.imlib;

import android.os.Handler;
import android.os.Looper;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.util.ArrayList;
import java.util.List;

/**
 * Connection of one user to the IM server. RongIM keeps one; a run may create another to act as a second user.
 */
public class RongIMClient {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Runnable> observers = new ArrayList<>();
    private String token;
    private String userId;
    private OnReceiveMessageListener receiveListener;
    private ConnectionStatusListener statusListener;

    /**
     * Connects as the user named by the token's part before ':' (tokens are "&lt;userId&gt;:&lt;random&gt;").
     * Any other token gets {@link ConnectCallback#onTokenIncorrect()}. The callback runs later on the main looper;
     * then the messages kept for the user while not connected are received.
     */
    public void connect(String token, final ConnectCallback callback) {
        int colon = token == null ? -1 : token.indexOf(':');
        if (colon <= 0) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onTokenIncorrect();
                    }
                }
            });
            return;
        }
        final String id = token.substring(0, colon);
        if (userId != null && !userId.equals(id)) {
            disconnect();
        }
        this.token = token;
        userId = id;
        final List<Message> kept = ImServerStandIn.online(id, this);
        handler.post(new Runnable() {
            @Override
            public void run() {
                status(ConnectionStatusListener.ConnectionStatus.CONNECTED);
                if (callback != null) {
                    callback.onSuccess(id);
                }
                for (Message message : kept) {
                    received(message);
                }
            }
        });
    }

    /** Connects again with the last accepted token; with none, the callback gets an error. */
    public void reconnect(final ConnectCallback callback) {
        if (token != null) {
            connect(token, callback);
        } else if (callback != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(ErrorCode.PARAMETER_ERROR);
                }
            });
        }
    }

    /** Disconnects; {@link #reconnect} can connect again. */
    public void disconnect() {
        if (userId != null) {
            ImServerStandIn.offline(userId, this);
            dropped(false);
            status(ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
        }
    }

    /** Disconnects and forgets the token. */
    public void logout() {
        disconnect();
        token = null;
    }

    /** The connected user's conversations, most recently active first; null when not connected. */
    public List<Conversation> getConversationList() {
        return userId == null ? null : ImServerStandIn.conversations(userId);
    }

    public boolean removeConversation(Conversation.ConversationType type, String targetId) {
        boolean removed = userId != null && ImServerStandIn.removeConversation(userId, type, targetId);
        changed();
        return removed;
    }

    public boolean deleteMessages(int[] messageIds) {
        if (userId == null) {
            return false;
        }
        ImServerStandIn.deleteMessages(userId, messageIds);
        changed();
        return true;
    }

    /** The connected user's messages with targetId, oldest first (empty when not connected). Used by the kit. */
    public List<Message> getMessages(Conversation.ConversationType type, String targetId) {
        return userId == null ? new ArrayList<Message>() : ImServerStandIn.messages(userId, type, targetId);
    }

    /** The connected user's unread messages in conversations of these types (0 when not connected). */
    public int getUnreadCount(Conversation.ConversationType... types) {
        return userId == null ? 0 : ImServerStandIn.unreadCount(userId, types);
    }

    /** Marks the conversation read (the kit does it while the conversation is shown). */
    public boolean clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId) {
        boolean cleared = userId != null && ImServerStandIn.clearUnread(userId, type, targetId);
        if (cleared) {
            changed();
        }
        return cleared;
    }

    /** Sends content to targetId; returns the sender's stored copy, or null when not connected. */
    public Message sendMessage(Conversation.ConversationType type, String targetId, MessageContent content) {
        // Sending completes at once here, with no send callback or push content, whereas IMLib's
        // sendMessage reports its outcome through a send callback.
        if (userId == null) {
            return null;
        }
        Message sent = ImServerStandIn.post(userId, type, targetId, content)[0];
        changed();
        return sent;
    }

    public void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        receiveListener = listener;
    }

    public void setConnectionStatusListener(ConnectionStatusListener listener) {
        statusListener = listener;
    }

    /** Kit views register here to redraw when this client's store changes. */
    public void addObserver(Runnable observer) {
        // addObserver and removeObserver are not part of IMLib's RongIMClient; the views in this
        // kit redraw through them.
        observers.add(observer);
    }

    public void removeObserver(Runnable observer) {
        observers.remove(observer);
    }

    /** A message arrived from the server: the receive listener and the kit's views see it on the main looper. */
    void received(final Message message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (receiveListener != null) {
                    receiveListener.onReceived(message, 0);
                }
                notifyObservers();
            }
        });
    }

    /** The server ended this connection: kicked (another client connected as the same user) or reset. */
    void dropped(boolean kicked) {
        userId = null;
        if (kicked) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    status(ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT);
                }
            });
        }
    }

    private void status(ConnectionStatusListener.ConnectionStatus status) {
        if (statusListener != null) {
            statusListener.onChanged(status);
        }
    }

    /** Local change: views redraw now when on the main thread, else on the main looper. */
    private void changed() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            notifyObservers();
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    notifyObservers();
                }
            });
        }
    }

    private void notifyObservers() {
        for (Runnable observer : new ArrayList<>(observers)) {
            observer.run();
        }
    }

    /** Result of {@link #connect}. */
    public abstract static class ConnectCallback {
        /** The token is not one the server issued (not "&lt;userId&gt;:&lt;random&gt;"). */
        public abstract void onTokenIncorrect();

        public abstract void onSuccess(String userId);

        public abstract void onError(ErrorCode errorCode);
    }

    /**
     * IMLib's ErrorCode has many more codes; only the one this class raises is defined here.
     */
    public enum ErrorCode {
        /** reconnect() without an earlier accepted token. */
        PARAMETER_ERROR
    }

    public interface OnReceiveMessageListener {
        /**
         * @param left messages still to come in this batch (always 0 here)
         * @return true when handled
         */
        boolean onReceived(Message message, int left);
    }

    public interface ConnectionStatusListener {
        void onChanged(ConnectionStatus status);

        /**
         * IMLib's ConnectionStatus also has states such as CONNECTING, NETWORK_UNAVAILABLE and
         * TOKEN_INCORRECT, which are never reported here.
         */
        enum ConnectionStatus {
            CONNECTED,
            DISCONNECTED,
            KICKED_OFFLINE_BY_OTHER_CLIENT
        }
    }
}
