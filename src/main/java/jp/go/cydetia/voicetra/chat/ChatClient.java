package jp.go.cydetia.voicetra.chat;

/**
 * Connection to the chat server.
 */
public class ChatClient {
    private static final ChatClient INSTANCE = new ChatClient();

    private volatile boolean connected;

    public static ChatClient getInstance() {
        return INSTANCE;
    }

    public void connect() {
        connected = true;
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }
}
