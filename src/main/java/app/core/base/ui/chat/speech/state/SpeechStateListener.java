package app.core.base.ui.chat.speech.state;

/**
 * Events of the voice input (SpeechRecognizer). The recognizer calls the first three; each hands on
 * to the name the other fragment implements, so a fragment overrides whichever names it uses.
 */
public interface SpeechStateListener {
    /** The proximity sensor was uncovered during speech input it started. */
    default void onMicStopped() {
        onVoiceStopped();
    }

    /** The voice input stopped while the proximity sensor was covered: that speech input is dropped. */
    default void onSpeechCancelled() {
        onInputSuspended();
    }

    /** The proximity sensor was covered: start speech input. */
    default void onProximityChanged() {
        onProximitySensor();
    }

    /** Same as {@link #onMicStopped()}. */
    default void onVoiceStopped() {
    }

    /** Same as {@link #onSpeechCancelled()}. */
    default void onInputSuspended() {
    }

    /** Same as {@link #onProximityChanged()}. */
    default void onProximitySensor() {
    }
}
