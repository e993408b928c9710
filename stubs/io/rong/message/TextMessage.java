// Stand-in for RongCloud IMLib 2.x: a plain text message content.
package io.rong.message;

import io.rong.imlib.model.MessageContent;

/**
 * Text content of a message.
 */
public class TextMessage extends MessageContent {
    /**
     * IMLib's TextMessage also carries an extra string.
     */
    private final String content;

    private TextMessage(String content) {
        this.content = content;
    }

    public static TextMessage obtain(String text) {
        return new TextMessage(text);
    }

    public String getContent() {
        return content;
    }
}
