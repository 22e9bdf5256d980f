package jp.go.cydetia.voicetra.profile;

/**
 * The user's own chat profile.
 */
public class OwnProfile extends Profile {
    private static final OwnProfile INSTANCE = new OwnProfile();

    public static Profile getInstance() {
        return INSTANCE;
    }
}
