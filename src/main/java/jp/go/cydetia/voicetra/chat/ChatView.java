package jp.go.cydetia.voicetra.chat;

/**
 * A view of the conversation, shown for one side at a time.
 */
public interface ChatView {
    /** Whose side the view is shown for: the owner's (SINGLE_ME) or the partner's (SINGLE_YOU). */
    enum ViewMode {
        SINGLE_ME,
        SINGLE_YOU
    }

    ViewMode getViewMode();
}
