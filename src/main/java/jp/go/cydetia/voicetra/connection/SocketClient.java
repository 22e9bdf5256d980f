package jp.go.cydetia.voicetra.connection;

import jp.go.cydetia.speech.client.Connection;
import jp.go.cydetia.speech.client.Translator;

/**
 * Socket connection to the speech translation service. The chat screen connects it and follows its
 * state; the application's idle timer disconnects it when no screen has been in front for a while.
 */
public class SocketClient {
    private static final SocketClient INSTANCE = new SocketClient();

    private final Connection connection = new Connection();

    public static SocketClient getInstance() {
        return INSTANCE;
    }

    /** The state changes (Connection.State) are reported on the main thread. */
    public void setListener(Connection.StateListener listener) {
        connection.setStateListener(listener);
    }

    public void connect() {
        connection.open();
    }

    public void disconnect() {
        connection.close();
    }

    public boolean isConnected() {
        return connection.isConnected();
    }

    /** A translator that sends its requests over this connection. */
    public Translator createTranslator() {
        return new Translator(connection);
    }
}
