package jp.go.cydetia.voicetra.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.go.cydetia.voicetra.chat.ChatListener;

/**
 * One exchange of the chat: what a side said or typed, its translation, back-translation and
 * synthesised speech, filled in as the speech service reports them. Listeners get every change, and
 * the current content when they register.
 */
public abstract class ChatMessage {
    public enum MessageType {
        TRANSLATION,
        FIXEDPHRASE
    }

    /** Said on the partner's side. */
    public final boolean fromTarget;
    /** The same flag under the name one fragment reads: the translation is for the owner. */
    public final boolean fromMe;
    public final MessageType messageType;
    /** Same as messageType. */
    public final MessageType type;
    /** Language the message was said in. */
    public final String languageCode;

    String text;
    String translatedText;
    String revTranslatedText;
    byte[] audio;
    boolean strikeThrough;
    List<String> texts = Collections.emptyList();
    List<String> tags = Collections.emptyList();
    int selectedIndex = -1;
    String selectedTag;
    boolean selected;

    private final List<ChatListener> listeners = new ArrayList<ChatListener>();

    ChatMessage(boolean fromTarget, MessageType type, String languageCode) {
        this.fromTarget = fromTarget;
        this.fromMe = fromTarget;
        this.messageType = type;
        this.type = type;
        this.languageCode = languageCode;
    }

    /** Tells one listener the current content. */
    abstract void notify(ChatListener listener);

    private void changed() {
        for (ChatListener listener : new ArrayList<ChatListener>(listeners)) {
            notify(listener);
        }
    }

    public void addListener(ChatListener listener) {
        listeners.add(listener);
        notify(listener);
    }

    public void removeListener(ChatListener listener) {
        listeners.remove(listener);
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public MessageType getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public String getTranslatedText() {
        return translatedText;
    }

    public String getRevTranslatedText() {
        return revTranslatedText;
    }

    /** Synthesised speech of the translation (16 kHz 16-bit mono PCM), or null. */
    public byte[] getAudio() {
        return audio;
    }

    /** The translation failed: the texts are shown struck through. */
    public boolean isStrikeThrough() {
        return strikeThrough;
    }

    /** Fixed phrase: the replies offered to the partner (in the partner's language). */
    public List<String> getTexts() {
        return texts;
    }

    /** Fixed phrase: the same replies in the owner's language, one per text. */
    public List<String> getTags() {
        return tags;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    public void setSelectedTag(String tag) {
        selectedTag = tag;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setText(String text) {
        this.text = text;
        changed();
    }

    public void setTranslation(String translatedText, String revTranslatedText) {
        this.translatedText = translatedText;
        this.revTranslatedText = revTranslatedText;
        changed();
    }

    public void setAudio(byte[] audio) {
        this.audio = audio;
        changed();
    }

    public void setStrikeThrough(boolean strikeThrough) {
        this.strikeThrough = strikeThrough;
        changed();
    }
}
