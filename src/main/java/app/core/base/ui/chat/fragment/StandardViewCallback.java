package app.core.base.ui.chat.fragment;

import jp.go.cydetia.voicetra.chat.ChatMessageStandardView;
import jp.go.cydetia.voicetra.model.ChatMessage;

/**
 * Hands a chat fragment's message taps (edit the text, play the speech) on to the host activity.
 */
public class StandardViewCallback implements ChatMessageStandardView.Callback {
    private final BaseChatFragment fragment;

    public StandardViewCallback(BaseChatFragment fragment) {
        this.fragment = fragment;
    }

    private ChatMessageStandardView.Callback host() {
        return (ChatMessageStandardView.Callback) fragment.getHostActivity();
    }

    @Override
    public void onMessageSelected(ChatMessage message) {
        host().onMessageSelected(message);
    }

    @Override
    public void onAudioSelected(byte[] audio) {
        host().onAudioSelected(audio);
    }
}
