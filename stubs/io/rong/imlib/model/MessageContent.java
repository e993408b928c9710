// Stand-in for RongCloud IMLib 2.x: the base type of a message's content (only text exists here).
package io.rong.imlib.model;

/**
 * Content carried by a {@link Message}.
 */
public abstract class MessageContent {
}
