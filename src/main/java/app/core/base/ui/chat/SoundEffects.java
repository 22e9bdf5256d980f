package app.core.base.ui.chat;

import android.content.Context;
import android.media.AudioManager;

import jp.go.cydetia.voicetra.VoiceTraApplication;

/**
 * The chat's click sound (the system's key click).
 */
public final class SoundEffects {
    public static final SoundEffects INSTANCE = new SoundEffects();
    /** Same as INSTANCE. */
    public static final SoundEffects instance = INSTANCE;

    private SoundEffects() {
    }

    public void play() {
        ((AudioManager) VoiceTraApplication.getAppContext().getSystemService(Context.AUDIO_SERVICE))
                .playSoundEffect(AudioManager.FX_KEY_CLICK);
    }
}
