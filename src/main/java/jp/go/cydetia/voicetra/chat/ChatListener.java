package jp.go.cydetia.voicetra.chat;

import jp.go.cydetia.voicetra.model.ChatMessageImpl;
import jp.go.cydetia.voicetra.model.MessageDetail;

/**
 * Receives the content of a chat message whenever it changes (and once when registered).
 */
public interface ChatListener {
    /** An owner's message changed. */
    void onMessageUpdated(ChatMessageImpl message);

    /** A partner's message changed. */
    void onDetailUpdated(MessageDetail detail);
}
