package jp.go.cydetia.voicetra.connection;

/**
 * Socket connection to the speech translation service.
 */
public class SocketClient {
    private static final SocketClient INSTANCE = new SocketClient();

    private volatile boolean connected;

    public static SocketClient getInstance() {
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
