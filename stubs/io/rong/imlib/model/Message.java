// Stand-in for RongCloud IMLib 2.x: one stored message; made by the in-process server (io.rong.imlib.ImServerStandIn).
package io.rong.imlib.model;

/**
 * A message as held in one user's store. The sender's and the receiver's copies have their own ids.
 */
public class Message {
    /**
     * IMLib's Message also has sent and received times, direction, sent status and object name,
     * none of which are kept here.
     */
    private final int messageId;
    private final Conversation.ConversationType conversationType;
    private final String targetId;
    private final String senderUserId;
    private final MessageContent content;

    /**
     * @param targetId the other party of the conversation, seen from the store's owner
     */
    public Message(int messageId, Conversation.ConversationType conversationType, String targetId,
                   String senderUserId, MessageContent content) {
        this.messageId = messageId;
        this.conversationType = conversationType;
        this.targetId = targetId;
        this.senderUserId = senderUserId;
        this.content = content;
    }

    public int getMessageId() {
        return messageId;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getSenderUserId() {
        return senderUserId;
    }

    public MessageContent getContent() {
        return content;
    }
}
