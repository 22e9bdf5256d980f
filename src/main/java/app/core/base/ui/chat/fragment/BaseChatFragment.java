package app.core.base.ui.chat.fragment;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

import java.util.Collection;

import app.core.base.ui.chat.MessageHistory;
import app.core.base.ui.chat.speech.ProximityVoiceTrigger;
import app.core.base.ui.session.ChatSession;
import common.base.core.app.settings.ChatSettings;
import jp.go.cydetia.voicetra.chat.ChatView;
import jp.go.cydetia.voicetra.model.ChatMessage;

/**
 * Base of the chat fragments the chat screen hosts. Where the two fragments name one call
 * differently, the first name hands on to the second and the second does nothing here: each
 * fragment overrides its own name, and the host may call the first.
 */
public abstract class BaseChatFragment extends Fragment implements ChatView {
    public View rootView;
    public ChatSession session;
    public ChatSettings settings;
    /** The host's messages (set by the host before the view is created). */
    public MessageHistory history;
    /** Same as history. */
    public MessageHistory messages;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        session = new ChatSession(context);
        settings = new ChatSettings(context);
    }

    /** The languages may have changed while another screen was in front. */
    @Override
    public void onResume() {
        super.onResume();
        session.reload();
    }

    public void setHistory(MessageHistory history) {
        this.history = history;
        this.messages = history;
    }

    public Activity getHostActivity() {
        return getActivity();
    }

    public Context getHostContext() {
        return getContext();
    }

    public View findView(int id) {
        return rootView.findViewById(id);
    }

    public void requestPermission(String[] permissions, int requestCode) {
        requestPermissions(permissions, requestCode);
    }

    public void setOptionsMenuEnabled(boolean enabled) {
        setHasOptionsMenu(enabled);
    }

    public ProximityVoiceTrigger createVoiceInput() {
        return new ProximityVoiceTrigger(getHostContext());
    }

    /** SpeechStateListener's calls, for the fragments that implement it. */
    public void onMicStopped() {
        onVoiceStopped();
    }

    public void onSpeechCancelled() {
        onInputSuspended();
    }

    public void onProximityChanged() {
        onProximitySensor();
    }

    public void onVoiceStopped() {
    }

    public void onInputSuspended() {
    }

    public void onProximitySensor() {
    }

    /** The languages changed: shows the views again in the new ones. */
    public void onLanguagesChanged() {
        session.reload();
        refreshMicViews();
        setViewMode2(getViewMode(), false);
    }

    public abstract void clear();

    public abstract int getFooterHeight();

    /** Switches between the owner's and the partner's side. */
    public abstract void toggleViewMode(boolean autoPlay);

    /** New messages (the last is shown). */
    public void onMessagesAdded(Collection<? extends ChatMessage> messages) {
        onMessagesLoaded(messages);
    }

    public void onMessagesLoaded(Collection<? extends ChatMessage> messages) {
    }

    /** Whether speech and text input are offered. */
    public void setMicEnabled(boolean enabled) {
        setInputEnabled(enabled);
    }

    public void setInputEnabled(boolean enabled) {
    }

    /** Shows a side, playing the last speech meant for it when autoPlay is set. */
    public void setViewMode2(ViewMode viewMode, boolean autoPlay) {
        setViewMode(viewMode, autoPlay);
    }

    public void setViewMode(ViewMode viewMode, boolean autoPlay) {
    }

    /** Shows a message for 3 seconds. */
    public void showError(int messageId) {
        showPendingMessage(messageId);
    }

    public void showPendingMessage(int messageId) {
    }

    public int getMicViewHeight() {
        return getMicHeight();
    }

    public int getMicHeight() {
        return 0;
    }

    /** Shows the languages again. */
    public void refreshMicViews() {
        refreshFooter();
    }

    public void refreshFooter() {
    }

    public void hideNavigationNow() {
        hideNavigation();
    }

    public void hideNavigation() {
    }
}
