package jp.go.cydetia.voicetra.model;

import java.util.List;

import jp.go.cydetia.voicetra.chat.ChatListener;

/**
 * A message of the owner's side.
 */
public class ChatMessageImpl extends ChatMessage {
    public ChatMessageImpl(String languageCode) {
        super(false, MessageType.TRANSLATION, languageCode);
    }

    /**
     * A fixed phrase: its text and ready translation, and the replies offered to the partner
     * (texts, in the partner's language) with the same replies in the owner's language (tags).
     */
    public ChatMessageImpl(String languageCode, String text, String translatedText, List<String> texts,
            List<String> tags) {
        super(false, MessageType.FIXEDPHRASE, languageCode);
        this.text = text;
        this.translatedText = translatedText;
        this.texts = texts;
        this.tags = tags;
    }

    /** Fixed phrase: the partner has chosen a reply. */
    public boolean isAfterReply() {
        return selected;
    }

    /** For a fixed phrase, the reply the partner chose (in the owner's language) once chosen. */
    @Override
    public String getRevTranslatedText() {
        if (type == MessageType.FIXEDPHRASE) {
            return selected ? selectedTag : null;
        }
        return super.getRevTranslatedText();
    }

    @Override
    void notify(ChatListener listener) {
        listener.onMessageUpdated(this);
    }
}
