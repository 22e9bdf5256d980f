package jp.go.cydetia.voicetra.profile;

import android.graphics.Bitmap;

/**
 * A chat profile.
 */
public class Profile {
    public int attribute;
    public Bitmap avatar;
    /** Id given when the profile was made. */
    public String originalId;
    public String id;
    public String nickname;
}
