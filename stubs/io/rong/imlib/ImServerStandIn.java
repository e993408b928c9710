// Stand-in for RongCloud's chat server, which cannot be had here: it lives in this process, keeps every user's
// conversations and messages in memory and passes messages between the clients connected in the same JVM.
package io.rong.imlib;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * In-process IM server. Each user has a store of conversations (most recently active last) holding messages
 * (oldest first). Sending from A to B puts a copy in A's store and one in B's; B's connected client gets its
 * copy through its receive listener on the main looper, or, with B not connected, when B next connects. A notice
 * ({@link #notice}) reaches the client the same way but is kept in no store. A run hands the app an incoming
 * message with {@link #deliver}.
 */
public final class ImServerStandIn {
    private static final Map<String, LinkedHashMap<String, List<Message>>> stores = new HashMap<>();
    private static final Map<String, RongIMClient> online = new HashMap<>();
    /** owner -> conversation key -> messages received there and not read yet. */
    private static final Map<String, Map<String, Integer>> unread = new HashMap<>();
    /** user -> messages that reached the user while not connected, handed over at the next connect. */
    private static final Map<String, List<Message>> kept = new HashMap<>();
    private static int lastId;

    /**
     * Delivers a text message from fromUserId to toUserId, as the IM server would. It lands in toUserId's store
     * (and fromUserId's), and the client connected as toUserId gets it. Returns the receiver's copy.
     */
    public static Message deliver(String fromUserId, String toUserId, String text) {
        return post(fromUserId, Conversation.ConversationType.PRIVATE, toUserId, TextMessage.obtain(text))[1];
    }

    /** A notice from fromUserId, such as the app server's: toUserId's client gets it as a text message, listed
     *  in no conversation and not unread. */
    public static synchronized void notice(String fromUserId, String toUserId, String text) {
        hand(toUserId, new Message(++lastId, Conversation.ConversationType.PRIVATE, fromUserId, fromUserId,
                TextMessage.obtain(text)));
    }

    /** The messages in userId's store for the private conversation with targetId, oldest first. */
    public static List<Message> messages(String userId, String targetId) {
        return messages(userId, Conversation.ConversationType.PRIVATE, targetId);
    }

    /** Forgets every store and every connection (the clients are left disconnected, without callbacks). */
    public static synchronized void reset() {
        for (RongIMClient client : online.values()) {
            client.dropped(false);
        }
        online.clear();
        stores.clear();
        unread.clear();
        kept.clear();
        lastId = 0;
    }

    /** Registers client as userId's connection; a client already connected as userId is kicked off. Returns
     *  the messages kept for userId while not connected, for the client to receive. */
    static synchronized List<Message> online(String userId, RongIMClient client) {
        RongIMClient previous = online.put(userId, client);
        if (previous != null && previous != client) {
            previous.dropped(true);
        }
        List<Message> messages = kept.remove(userId);
        return messages == null ? new ArrayList<Message>() : messages;
    }

    static synchronized void offline(String userId, RongIMClient client) {
        if (online.get(userId) == client) {
            online.remove(userId);
        }
    }

    /** Stores a message from one user to another in both stores. Returns {sender's copy, receiver's copy}. */
    static synchronized Message[] post(String from, Conversation.ConversationType type, String to,
                                       MessageContent content) {
        Message sent = store(from, type, to, from, content);
        Message received = store(to, type, from, from, content);
        Map<String, Integer> counts = unread.get(to);
        if (counts == null) {
            counts = new HashMap<>();
            unread.put(to, counts);
        }
        Integer count = counts.get(key(type, from));
        counts.put(key(type, from), count == null ? 1 : count + 1);
        hand(to, received);
        return new Message[]{sent, received};
    }

    /** The client connected as to receives message; with none, it is kept until to connects. */
    private static void hand(String to, Message message) {
        RongIMClient receiver = online.get(to);
        if (receiver != null) {
            receiver.received(message);
        } else {
            List<Message> messages = kept.get(to);
            if (messages == null) {
                messages = new ArrayList<>();
                kept.put(to, messages);
            }
            messages.add(message);
        }
    }

    private static Message store(String owner, Conversation.ConversationType type, String targetId,
                                 String sender, MessageContent content) {
        LinkedHashMap<String, List<Message>> conversations = stores.get(owner);
        if (conversations == null) {
            conversations = new LinkedHashMap<>();
            stores.put(owner, conversations);
        }
        // Re-inserted so the most recently active conversation comes last.
        List<Message> list = conversations.remove(key(type, targetId));
        if (list == null) {
            list = new ArrayList<>();
        }
        conversations.put(key(type, targetId), list);
        Message message = new Message(++lastId, type, targetId, sender, content);
        list.add(message);
        return message;
    }

    static synchronized List<Message> messages(String owner, Conversation.ConversationType type, String targetId) {
        LinkedHashMap<String, List<Message>> conversations = stores.get(owner);
        List<Message> list = conversations == null ? null : conversations.get(key(type, targetId));
        return list == null ? new ArrayList<Message>() : new ArrayList<>(list);
    }

    /** owner's non-empty conversations, most recently active first. */
    static synchronized List<Conversation> conversations(String owner) {
        List<Conversation> result = new ArrayList<>();
        LinkedHashMap<String, List<Message>> conversations = stores.get(owner);
        if (conversations != null) {
            for (List<Message> list : conversations.values()) {
                if (!list.isEmpty()) {
                    result.add(0, new Conversation(list.get(list.size() - 1)));
                }
            }
        }
        return result;
    }

    static synchronized boolean removeConversation(String owner, Conversation.ConversationType type,
                                                   String targetId) {
        clearUnread(owner, type, targetId);
        LinkedHashMap<String, List<Message>> conversations = stores.get(owner);
        return conversations != null && conversations.remove(key(type, targetId)) != null;
    }

    /** Unread messages of owner in conversations of the given types. */
    static synchronized int unreadCount(String owner, Conversation.ConversationType... types) {
        int total = 0;
        Map<String, Integer> counts = unread.get(owner);
        if (counts != null) {
            for (Map.Entry<String, Integer> entry : counts.entrySet()) {
                for (Conversation.ConversationType type : types) {
                    if (entry.getKey().startsWith(type.getName() + "/")) {
                        total += entry.getValue();
                    }
                }
            }
        }
        return total;
    }

    /** Marks owner's conversation read; true when it had unread messages. */
    static synchronized boolean clearUnread(String owner, Conversation.ConversationType type, String targetId) {
        Map<String, Integer> counts = unread.get(owner);
        return counts != null && counts.remove(key(type, targetId)) != null;
    }

    static synchronized void deleteMessages(String owner, int[] ids) {
        LinkedHashMap<String, List<Message>> conversations = stores.get(owner);
        if (conversations == null) {
            return;
        }
        for (List<Message> list : conversations.values()) {
            for (int id : ids) {
                for (int i = list.size() - 1; i >= 0; i--) {
                    if (list.get(i).getMessageId() == id) {
                        list.remove(i);
                    }
                }
            }
        }
    }

    private static String key(Conversation.ConversationType type, String targetId) {
        return type.getName() + "/" + targetId;
    }
}
