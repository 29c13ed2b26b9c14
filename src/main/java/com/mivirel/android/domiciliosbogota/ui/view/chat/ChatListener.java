package com.mivirel.android.domiciliosbogota.ui.view.chat;

import java.util.List;

/**
 * What the chat tells its screen; called on the connection's threads.
 */
public interface ChatListener {
    void onStatusChanged(String status);

    void onMessageReceived(Message message);

    void onConversationReceived(List<Message> messages);

    void onAgentWriting();

    void onAgentStopWriting();
}
