/*
 * Immutable chat message. fromUser records whether the user sent it, and isFromServer returns its
 * negation. For an image message the text field holds the image address, which getImage returns;
 * getText and getContent return that same field for every message.
 */
package com.mivirel.android.domiciliosbogota.ui.view.chat;

import java.util.Date;

/**
 * One chat message: from the user or from support; an image message carries the image's address
 * as its text.
 */
public class Message {
    private final String id;
    private final String user;
    private final String text;
    private final Date timestamp;
    /**
     * The only sender flag kept; every message not from the user counts as from the server.
     */
    private final boolean fromUser;
    private final boolean image;

    public Message(String id, String user, String text, Date timestamp, boolean fromUser, boolean image) {
        this.id = id;
        this.user = user;
        this.text = text;
        this.timestamp = timestamp;
        this.fromUser = fromUser;
        this.image = image;
    }

    public String getId() {
        return id;
    }

    public String getUser() {
        return user;
    }

    public String getText() {
        return text;
    }

    /**
     * Same field as getText, so an image message returns its address here too.
     */
    public String getContent() {
        return text;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public boolean isFromServer() {
        return !fromUser;
    }

    public boolean hasImage() {
        return image;
    }

    /**
     * null for a text message, so callers can test either hasImage or this result.
     */
    public String getImage() {
        return image ? text : null;
    }
}
