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

    /** Same as {@link #getDisplayMode()}. */
    public DisplayMode displayMode() {
        return getDisplayMode();
    }

    /** Play the last message's speech when the turn changes. */
    public boolean isAutoSpeakEnabled() {
        return isAutoVoicePlayOnTurnChange();
    }

    /** Same as {@link #isAutoSpeakEnabled()}. */
    public boolean isAutoPlay() {
        return isAutoSpeakEnabled();
    }

    /** Play the speech of a new translation. */
    public boolean isAutoPlayEnabled() {
        return isAutoVoicePlay();
    }

    /** Same as {@link #isAutoPlayEnabled()}. */
    public boolean isMicEnabled() {
        return isAutoPlayEnabled();
    }

    /** Burmese is shown in the Zawgyi encoding. */
    public boolean isPhoneticEnabled() {
        return isZawgyiEnabled();
    }

    /** Script subtag for LanguageFormatter.formatLocale: Zawgyi's when that encoding is on, else none. */
    public String getLocaleCode() {
        return isZawgyiEnabled() ? LanguageFormatter.ZAWGYI_SCRIPT : "";
    }
}
