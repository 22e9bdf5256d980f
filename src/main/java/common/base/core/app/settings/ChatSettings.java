package common.base.core.app.settings;

import android.content.Context;

import jp.go.cydetia.voicetra.widget.LanguageInfo;

/**
 * The application settings with the accessors the privacy policy screen uses; {@link #init(Context)}
 * sets {@link #instance}.
 */
public class ChatSettings extends SettingsBase {
    public static ChatSettings instance;

    private ChatSettings(Context context) {
        super(context);
    }

    public static void init(Context context) {
        instance = new ChatSettings(context.getApplicationContext());
    }

    /** Same as {@link #getFirstRunState()}. */
    public FirstRunState getPolicyStatus() {
        return getFirstRunState();
    }

    /** Version of the agreed privacy policy: its update date as stored, or null before any agreement. */
    public String getPolicyVersion() {
        return preferences.getString(KEY_POLICY_UPDATE_DATE, null);
    }

    /** The owner's language. */
    public LanguageInfo getLanguageInfo() {
        return new LanguageInfo(getLanguage(), isZawgyiEnabled());
    }
}
