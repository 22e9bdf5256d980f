package common.base.core.app.settings;

import android.content.Context;

import app.core.base.ui.LanguageFormatter;
import jp.go.cydetia.voicetra.widget.LanguageInfo;

/**
 * The application settings under the names the privacy policy screen and the chat fragments use;
 * {@link #init(Context)} sets {@link #instance}.
 */
public class ChatSettings extends SettingsBase {
    public static ChatSettings instance;

    public ChatSettings(Context context) {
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

    /** Play the last message's speech when the turn changes. */
    public boolean isAutoSpeakEnabled() {
        return isAutoVoicePlayOnTurnChange();
    }

    /** Play the speech of a new translation. */
    public boolean isAutoPlayEnabled() {
        return isAutoVoicePlay();
    }

    /** Script subtag for LanguageFormatter.formatLocale: Zawgyi's when that encoding is on, else none. */
    public String getScriptSubtag() {
        return isZawgyiEnabled() ? LanguageFormatter.ZAWGYI_SCRIPT : "";
    }
}
