package jp.go.cydetia.voicetra.settings;

import android.content.res.Resources;

import jp.go.cydetia.voicetra.R;

/**
 * Voice of the synthesised speech of one side.
 */
public enum VoiceConfig {
    FEMALE("female", R.string.VoiceConfigFemale),
    MALE("male", R.string.VoiceConfigMale);

    /** Gender asked of the speech synthesis. */
    public final String playbackGender;
    private final int displayNameId;

    VoiceConfig(String playbackGender, int displayNameId) {
        this.playbackGender = playbackGender;
        this.displayNameId = displayNameId;
    }

    public CharSequence getDisplayName(Resources resources) {
        return resources.getText(displayNameId);
    }

    /** The voice of a stored gender; FEMALE when unknown. */
    public static VoiceConfig fromGender(String playbackGender) {
        for (VoiceConfig voice : values()) {
            if (voice.playbackGender.equals(playbackGender)) {
                return voice;
            }
        }
        return FEMALE;
    }
}
