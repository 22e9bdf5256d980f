package app.core.base.ui.chat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.go.cydetia.voicetra.model.ChatMessage;

/**
 * The messages of the chat screen, oldest first.
 */
public class MessageHistory {
    private final List<ChatMessage> messages = new ArrayList<ChatMessage>();

    public void add(ChatMessage message) {
        messages.add(message);
    }

    public void clear() {
        messages.clear();
    }

    public List<ChatMessage> list() {
        return Collections.unmodifiableList(messages);
    }

    public int size() {
        return messages.size();
    }

    /** Same as {@link #size()}. */
    public int count() {
        return size();
    }

    /** The newest message, or null when there is none. */
    public ChatMessage last() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    /** Same as {@link #last()}. */
    public ChatMessage getLatest() {
        return last();
    }
}
