package jp.go.cydetia.voicetra;

/**
 * Constants of the chat profiles.
 */
public final class ProfileConstants {
    /** Attribute of a profile nobody has set. */
    public static final int DEFAULT_ATTRIBUTE = 0;
    /** Preference key of the own generated id. */
    public static final String ID_KEY = "PREFERENCE_KEY_OWN_PROFILE_ID";

    private ProfileConstants() {
    }
}
