package app.core.base.ui.chat.mic;

import jp.go.cydetia.voicetra.chat.ChatView.ViewMode;
import jp.go.cydetia.voicetra.chat.net.MicView2;

/**
 * Hands the mic view's touches on to its listener (the host); keeps whether the mic is being held.
 */
public class MicViewTouchHandler {
    private MicView2.MicViewListener host;
    /** The mic was long-pressed and is still held (push to talk). */
    boolean holding;

    public void setHost(MicView2.MicViewListener host) {
        this.host = host;
    }

    void voiceInputToggled(boolean hold) {
        if (host != null) {
            host.onVoiceInputToggled(hold);
        }
    }

    void textInputRequested() {
        if (host != null) {
            host.onTextInputRequested();
        }
    }

    void languageSelected(ViewMode viewMode) {
        if (host != null) {
            host.onLanguageSelected(viewMode);
        }
    }

    boolean languageLongPressed(ViewMode viewMode) {
        return host != null && host.onLanguageLongPressed(viewMode);
    }

    void infoToggled(boolean shown) {
        if (host != null) {
            host.onInfoToggled(shown);
            if (shown) {
                host.onMultiLanguageSelected();
            }
        }
    }
}
