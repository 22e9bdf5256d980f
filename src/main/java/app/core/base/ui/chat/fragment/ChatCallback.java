package app.core.base.ui.chat.fragment;

/**
 * The host's callback handed to a chat fragment (the chat screen's SingleChatCallback).
 */
public interface ChatCallback {
}
