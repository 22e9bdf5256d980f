/*
 * Holds one shared partner profile, created when the class loads and returned as a Profile.
 */
package jp.go.cydetia.voicetra.profile;

/**
 * The chat partner's profile.
 */
public class PartnerProfile extends Profile {
    private static final PartnerProfile INSTANCE = new PartnerProfile();

    public static Profile getInstance() {
        return INSTANCE;
    }
}
