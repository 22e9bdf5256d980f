/*
 * Sets the partner-side flag and the translation type, and sends every change to each listener's
 * onDetailUpdated.
 */
package jp.go.cydetia.voicetra.model;

import jp.go.cydetia.voicetra.chat.ChatListener;

/**
 * A message of the partner's side.
 */
public class MessageDetail extends ChatMessage {
    public MessageDetail(String languageCode) {
        super(true, MessageType.TRANSLATION, languageCode);
    }

    @Override
    void notify(ChatListener listener) {
        listener.onDetailUpdated(this);
    }
}
