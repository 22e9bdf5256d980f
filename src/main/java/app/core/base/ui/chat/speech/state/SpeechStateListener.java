package app.core.base.ui.chat.speech.state;

/**
 * Events of the voice input (ProximityVoiceTrigger). The trigger calls the first three; the chat
 * fragments get all six from BaseChatFragment, where each of the first three hands on to the name
 * the other fragment implements, so a fragment overrides whichever names it uses.
 */
public interface SpeechStateListener {
    /** The proximity sensor was uncovered during speech input it started. */
    void onMicStopped();

    /** The voice input stopped while the proximity sensor was covered: that speech input is dropped. */
    void onSpeechCancelled();

    /** The proximity sensor was covered: start speech input. */
    void onProximityChanged();

    /** Same as {@link #onMicStopped()}. */
    void onVoiceStopped();

    /** Same as {@link #onSpeechCancelled()}. */
    void onInputSuspended();

    /** Same as {@link #onProximityChanged()}. */
    void onProximitySensor();
}
