/*
 * Stand-in for the support chat's Socket.IO server (the real one can't be had), on a free
 * loopback port: it lets in users whose sign-in token the backend knows, keeps one conversation
 * per order, and gives the support side (agentSays, agentWriting) to whoever runs it.
 */
package localserver;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ChatServer {

    private final Backend backend;
    private final SocketIOServer server;
    private final int port;
    /** Chat token to user id, for users who authenticated. */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** Order number to its conversation's messages. */
    private final Map<String, JSONArray> conversations = new ConcurrentHashMap<>();
    private final Map<String, SocketIOClient> clients = new ConcurrentHashMap<>();

    public ChatServer(Backend backend) throws Exception {
        this.backend = backend;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        server = new SocketIOServer(config);
        server.addEventListener("authentication", Map.class, (client, data, ack) -> authenticate(client, data));
        server.addEventListener("userConnected", String.class, (client, data, ack) -> userConnected(client, new JSONObject(data)));
        server.addEventListener("userMessage", String.class, (client, data, ack) -> userMessage(new JSONObject(data)));
        server.addEventListener("messageRead", String.class, (client, data, ack) -> { });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + port;
    }

    public void stop() {
        server.stop();
    }

    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    private void authenticate(SocketIOClient client, Map<?, ?> data) {
        Map<String, Object> answer = new LinkedHashMap<>();
        String userId = String.valueOf(data.get("external_id"));
        if (backend.isVerifierOf(userId, String.valueOf(data.get("authorization_token")))) {
            String token = UUID.randomUUID().toString();
            tokens.put(token, userId);
            answer.put("allow", true);
            answer.put("token", token);
        } else {
            answer.put("allow", false);
            answer.put("message", "Usuario no autorizado");
        }
        client.sendEvent("socketAuthenticated", answer);
    }

    private JSONArray conversation(String order) {
        return conversations.computeIfAbsent(order, o -> new JSONArray());
    }

    private void userConnected(SocketIOClient client, JSONObject data) throws Exception {
        if (!tokens.containsKey(data.optString("token"))) {
            return;
        }
        String order = data.getString("order_id");
        clients.put(order, client);
        JSONArray messages;
        synchronized (this) {
            messages = new JSONArray(conversation(order).toString());
        }
        JSONObject found = new JSONObject().put("_id", "conv-" + order).put("Messages", messages);
        client.sendEvent("userConversationReceived", new JSONArray().put(found).toString());
    }

    private synchronized void userMessage(JSONObject data) throws Exception {
        String userId = tokens.get(data.optString("token"));
        if (userId == null) {
            return;
        }
        conversation(data.getString("order_id")).put(new JSONObject().put("_id", UUID.randomUUID().toString())
                .put("message", data.getString("content")).put("message_type", "user").put("created", now())
                .put("User", new JSONObject().put("name", userId)));
    }

    /** Whether the user is in the order's conversation (authenticated and connected). */
    public boolean connected(String order) {
        return clients.containsKey(order);
    }

    /** The user's messages about the order so far. */
    public synchronized JSONArray messages(String order) {
        return conversation(order);
    }

    /** Support writes to the user about the order. */
    public void agentSays(String order, String agent, String text) throws Exception {
        JSONObject message = new JSONObject().put("_id", UUID.randomUUID().toString()).put("message", text)
                .put("message_type", "operator").put("created", now()).put("User", new JSONObject().put("name", agent));
        synchronized (this) {
            conversation(order).put(message);
        }
        SocketIOClient client = clients.get(order);
        if (client != null) {
            client.sendEvent("agentToUser", message.toString());
        }
    }
}
