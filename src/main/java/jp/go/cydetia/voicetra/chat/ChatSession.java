package jp.go.cydetia.voicetra.chat;

/**
 * A session on the chat server (see ChatClient).
 */
public class ChatSession {
    /** Session statuses (each value is 1..values().length). */
    public static final class Status {
        public static final int OPENING = 1;
        public static final int OPEN = 2;
        public static final int CLOSING = 3;
        public static final int CLOSED = 4;

        public static int[] values() {
            return new int[] {OPENING, OPEN, CLOSING, CLOSED};
        }
    }

    volatile int status;
}
