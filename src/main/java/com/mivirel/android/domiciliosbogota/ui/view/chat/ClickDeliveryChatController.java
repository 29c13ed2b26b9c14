/*
 * Runs a Socket.IO chat between the signed-in user and support agents for the current order.
 * connect() opens the socket, and on each connect event authenticate() sends the user's
 * credentials. An allowed socketAuthenticated reply stores the chat token, and only then are the
 * message, conversation and agent handlers registered, so later payloads carry that token.
 * Incoming events are parsed into Message objects and passed to one ChatListener, which may be
 * null and is checked before every callback. The conversation id kept from the last conversation
 * event is what markMessagesRead reports.
 */
package com.mivirel.android.domiciliosbogota.ui.view.chat;

import com.mivirel.android.domiciliosbogota.common.utils.Log;
import com.mivirel.android.domiciliosbogota.domain.post_checkout.PostCheckoutInteractor;
import com.mivirel.android.domiciliosbogota.domain.session.SessionInteractor;
import com.mivirel.android.domiciliosbogota.domain.support.SupportInteractor;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One socket, listener, token and conversation id belong to each instance, and socket callbacks
 * write these fields as well as the caller's own calls.
 */
public class ClickDeliveryChatController implements ClickDeliveryChatInteractor {
    private static final String TAG = ClickDeliveryChatController.class.getSimpleName();
    private final PostCheckoutInteractor postCheckoutInteractor;
    private final SupportInteractor supportInteractor;
    private final SessionInteractor sessionInteractor;
    /**
     * Set only by the userConversationReceived handler, so it stays null until a conversation
     * arrives.
     */
    private String conversationId;
    private String serverUrl;
    private Socket socket;
    private ChatListener listener;
    /**
     * Filled only by an allowed authentication reply; until then outgoing payloads lack the token
     * key, since org.json put removes a key whose value is null.
     */
    private String chatToken;

    public ClickDeliveryChatController(String serverUrl, SessionInteractor sessionInteractor, PostCheckoutInteractor postCheckoutInteractor, SupportInteractor supportInteractor) {
        this.serverUrl = serverUrl;
        this.postCheckoutInteractor = postCheckoutInteractor;
        this.supportInteractor = supportInteractor;
        this.sessionInteractor = sessionInteractor;
    }

    @Override
    public void connect() {
        Log.debug(TAG, "Conectando chat...");
        try {
            // IO.socket only builds the client from the URL, and the connection starts at
            // connect(); a malformed URL is printed and leaves socket at its previous value, which
            // may be null.
            socket = IO.socket(serverUrl);

            socket.connect();

            // The connect event fires again after every reconnection, so the credentials are sent
            // again each time.
            socket.on(Socket.EVENT_CONNECT,
                    new Emitter.Listener() {
                        @Override
                        public void call(Object... args) {
                            // authenticate runs before the status update, so the credentials are
                            // emitted before the UI hears of the connection.
                            authenticate();
                            if (listener != null)
                                listener.onStatusChanged("Conectado");
                        }

                    });
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * Emits the session user's credentials as a JSONObject and subscribes to the reply; the reply
     * handler is added on every call, and only unsubscribeEvents removes it.
     */
    public void authenticate() {
        try {
            Log.debug(TAG, "Authenticating chat");

            JSONObject authJson = new JSONObject()
                    .put("authorization_token", sessionInteractor.getUser().getAuthorizationToken())
                    .put("external_id", sessionInteractor.getUser().getId())
                    .put("username", sessionInteractor.getUser().getName())
                    .put("email", sessionInteractor.getUser().getEmail());

            socket.emit("authentication", authJson);

            socket.on("socketAuthenticated", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.debug(TAG, args[0].toString());
                    try {
                        JSONObject jsonObject = new JSONObject(args[0].toString());

                        // getBoolean throws when allow is missing or not a boolean, and the catch
                        // below only prints it; a denied reply logs the server's message and
                        // subscribes nothing.
                        if (jsonObject.getBoolean("allow")) {
                            // The token must be stored before sendUserConnected, which puts it in
                            // its payload.
                            chatToken = jsonObject.getString("token");

                            sendUserConnected();
                            listenForMessages();
                            listenForConversation();
                            listenForAgentEvents();
                        } else {
                            Log.error(TAG, "Error conectando el chat: " + jsonObject.getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void disconnect() {
        // Clearing the listener first keeps the status callback of the disconnect event from
        // reaching the UI.
        listener = null;
        socket.disconnect();
        // The disconnect handler may already have unsubscribed, and off on an event with no
        // handlers has no effect.
        unsubscribeEvents();
    }

    /**
     * Removes the reply and chat handlers but not connect, disconnect, connecting or reconnecting;
     * those status handlers are replaced in listenForAgentEvents instead.
     */
    private void unsubscribeEvents() {
        socket.off("socketAuthenticated");
        socket.off("agentWriting");
        socket.off("agentStopWriting");
        socket.off("userConversationReceived");
        socket.off("agentToUser");
    }

    public void sendUserConnected() {
        String socketId = socket.id();
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("username", sessionInteractor.getUser().getName())
                    .put("email", sessionInteractor.getUser().getEmail())
                    .put("order_id", postCheckoutInteractor.getOrder().getId())
                    .put("external_id", sessionInteractor.getUser().getId())
                    .put("socket_id", socketId)
                    .put("token", chatToken)
                    .put("app_id", "android_lima_api4");

            // put() drops the key when the socket id is null
            if (jsonObject.has("socket_id")) {
                // Sent as a JSON string, whereas authentication and the typing events emit the
                // JSONObject itself.
                socket.emit("userConnected", jsonObject.toString());
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void sendMessage(Message message) {
        try {
            // The timestamp goes as Date.toString text rather than a number, and the image key is
            // added only when the message reports one.
            JSONObject jsonObject = new JSONObject()
                    .put("content", message.getContent())
                    .put("order_id", postCheckoutInteractor.getOrder().getId())
                    .put("user_type", "user")
                    .put("token", chatToken)
                    .put("time_stamp", message.getTimestamp().toString());

            if (message.hasImage()) {
                jsonObject.put("image", message.getImage());
            }
            Log.debug(TAG, "message: " + jsonObject.toString());
            socket.emit("userMessage", jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void listenForMessages() {
        socket.on("agentToUser", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                Log.debug(TAG, "receiveMessage: " + args[0].toString());
                try {
                    // The first argument is re-parsed from its string form, so it may arrive as
                    // either a JSONObject or a JSON string.
                    JSONObject jsonObject = new JSONObject(args[0].toString());
                    JSONObject user = jsonObject.getJSONObject("User");
                    String created = jsonObject.getString("created");
                    // Agent messages are always marked as not from the user; a missing field or an
                    // unparseable created date is logged, the message is dropped and the listener
                    // gets nothing.
                    Message message = new Message(jsonObject.getString("_id"), user.getString("name"),
                            jsonObject.getString("message"),
                            ChatUtils.parseDate(created),
                            false,
                            false);
                    if (listener != null) {
                        listener.onMessageReceived(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.error(TAG, "receiveMessage " + e.getMessage());
                } catch (ParseException e) {
                    e.printStackTrace();
                    Log.error(TAG, "receiveMessage " + e.getMessage());
                }
            }
        });
    }

    public void listenForConversation() {
        socket.on("userConversationReceived", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                Log.debug(TAG, "receiveConversation: " + args[0].toString());
                List<Message> messageList = new ArrayList<>();
                try {
                    // Only the first array element is read: its Messages array holds the history
                    // and its _id becomes the conversation id.
                    JSONArray jsonArray =
                            new JSONArray(args[0].toString())
                                    .getJSONObject(0)
                                    .getJSONArray("Messages");

                    // The id is kept even when a later message in the loop fails to parse.
                    conversationId = new JSONArray(args[0].toString())
                            .getJSONObject(0).getString("_id");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        JSONObject user = jsonObject.getJSONObject("User");
                        // Any message_type other than operator, including an unexpected value,
                        // counts as sent by the user; a missing message_type throws.
                        boolean isFromUser = !jsonObject.getString("message_type").equals("operator");

                        Message message = new Message(jsonObject.getString("_id"), user.getString("name"),
                                jsonObject.getString("message"),
                                ChatUtils.parseDate(jsonObject.getString("created")),
                                isFromUser,
                                false);
                        messageList.add(message);
                    }
                    // The list is delivered only when every entry parsed, so one bad entry drops
                    // the whole history.
                    if (listener != null) {
                        listener.onConversationReceived(messageList);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.error(TAG, e.getMessage());
                } catch (ParseException e) {
                    e.printStackTrace();
                    Log.error(TAG, e.getMessage());
                }
            }
        });
    }

    @Override
    public void markMessagesRead() {
        JSONObject jsonObject = new JSONObject();
        try {
            // Before any conversation event conversationId is null, so the id key is left out of
            // the payload.
            jsonObject.put("id", conversationId)
                    .put("token", chatToken);
            socket.emit("messageRead", jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void sendCustomerWriting() {
        try {
            JSONObject jsonObject = new JSONObject()
                    .put("order_id", postCheckoutInteractor.getOrder().getId())
                    .put("token", chatToken);
            // The typing events carry only the order id and the token.
            socket.emit("customerWriting", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void sendCustomerStopWriting() {
        try {
            JSONObject jsonObject = new JSONObject()
                    .put("order_id", postCheckoutInteractor.getOrder().getId())
                    .put("token", chatToken);
            socket.emit("customerStopWriting", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void listenForAgentEvents() {
        // Each authentication subscribes again, so the status listeners of the last one go first.
        socket.off("disconnect");
        socket.off("connecting");
        socket.off("reconnecting");
        // Registered afresh on each allowed authentication; unsubscribeEvents removes both typing
        // handlers on disconnect, so they do not pile up.
        socket.on("agentWriting", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                if (listener != null)
                    listener.onAgentWriting();
            }
        });

        socket.on("agentStopWriting", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                if (listener != null)
                    listener.onAgentStopWriting();
            }
        });

        // A disconnect reports the status and removes the chat handlers, so they come back only
        // when the connect handler authenticates again.
        socket.on("disconnect", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                if (listener != null)
                    listener.onStatusChanged("Desconectado");
                unsubscribeEvents();
            }
        });

        socket.on("connecting", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                if (listener != null)
                    listener.onStatusChanged("Conectando...");
            }
        });

        socket.on("reconnecting", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                if (listener != null)
                    listener.onStatusChanged("Reconectando...");
            }
        });
    }

    @Override
    public Message createLocalMessage(String message) {
        // The id is the literal text null and the date is now, marked as the user's own; this only
        // builds the message and sends nothing.
        return new Message("null", sessionInteractor.getUser().getName(), message, new Date(), true, false);
    }


    @Override
    public void setListener(ChatListener listener) {
        this.listener = listener;
    }
}
