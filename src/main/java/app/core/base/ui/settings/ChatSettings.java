package app.core.base.ui.settings;

import android.content.Context;

import app.core.base.ui.LanguageFormatter;
import jp.go.cydetia.voicetra.settings.SettingsEditor;
import jp.go.cydetia.voicetra.settings.SettingsManager;

/**
 * The settings a chat fragment reads (SettingsEditor's, under the fragments' names).
 */
public class ChatSettings {
    private final SettingsEditor settings;

    public ChatSettings(Context context) {
        this.settings = SettingsManager.getInstance(context);
    }

    public SettingsEditor.DisplayMode getDisplayMode() {
        return settings.getDisplayMode();
    }

    /** Same as {@link #getDisplayMode()}. */
    public SettingsEditor.DisplayMode displayMode() {
        return getDisplayMode();
    }

    /** Play the last message's speech when the turn changes. */
    public boolean isAutoSpeakEnabled() {
        return settings.isAutoVoicePlayOnTurnChange();
    }

    /** Same as {@link #isAutoSpeakEnabled()}. */
    public boolean isAutoPlay() {
        return isAutoSpeakEnabled();
    }

    /** Play the speech of a new translation. */
    public boolean isAutoPlayEnabled() {
        return settings.isAutoVoicePlay();
    }

    /** Same as {@link #isAutoPlayEnabled()}. */
    public boolean isMicEnabled() {
        return isAutoPlayEnabled();
    }

    /** Burmese is shown in the Zawgyi encoding. */
    public boolean isPhoneticEnabled() {
        return settings.isZawgyiEnabled();
    }

    /** Script subtag for LanguageFormatter.formatLocale: Zawgyi's when that encoding is on, else none. */
    public String getLocaleCode() {
        return settings.isZawgyiEnabled() ? LanguageFormatter.ZAWGYI_SCRIPT : "";
    }
}
