package com.mivirel.android.domiciliosbogota.ui.view.chat;

/**
 * The support chat about an order, as a screen drives it.
 */
public interface ClickDeliveryChatInteractor {
    void connect();

    void disconnect();

    void sendMessage(Message message);

    void markMessagesRead();

    void sendCustomerWriting();

    void sendCustomerStopWriting();

    Message createLocalMessage(String message);

    void setListener(ChatListener listener);
}
