// Stand-in for RongCloud IMLib 2.x: a conversation as listed by RongIMClient.getConversationList (from its latest message).
package io.rong.imlib.model;

/**
 * A conversation of the connected user with one target, described by its latest message.
 */
public class Conversation {
    private final Message latest;

    public Conversation(Message latest) {
        this.latest = latest;
    }

    public ConversationType getConversationType() {
        return latest.getConversationType();
    }

    public String getTargetId() {
        return latest.getTargetId();
    }

    /** The sender of the latest message. */
    public String getSenderUserId() {
        return latest.getSenderUserId();
    }

    public MessageContent getLatestMessage() {
        return latest.getContent();
    }

    /**
     * Kind of conversation; only private (one-to-one) chats are used.
     */
    public enum ConversationType {
        /**
         * IMLib's ConversationType also has DISCUSSION, GROUP, CHATROOM and SYSTEM; only PRIVATE
         * exists here, so fromName gives null for their names.
         */
        PRIVATE("private");

        private final String name;

        ConversationType(String name) {
            this.name = name;
        }

        /** The name used in the kit's conversation URI path. */
        public String getName() {
            return name;
        }

        /** The type whose {@link #getName()} is name, or null. */
        public static ConversationType fromName(String name) {
            for (ConversationType type : values()) {
                if (type.name.equals(name)) {
                    return type;
                }
            }
            return null;
        }
    }
}
