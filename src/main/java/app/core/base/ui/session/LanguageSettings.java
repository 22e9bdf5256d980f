package app.core.base.ui.session;

import android.content.Context;

import java.util.List;

import app.core.base.ui.chat.config.ConfigLoader;
import jp.go.cydetia.voicetra.settings.SettingsEditor;
import jp.go.cydetia.voicetra.settings.SettingsManager;

/**
 * The language identification mode as stored in the settings (a change is stored at once), and the
 * candidate languages identification can tell apart.
 */
public class LanguageSettings {
    public static final String KEY_LANGUAGE_MODE = "PREFERENCE_KEY_LANGUAGE_MODE";

    private final SettingsEditor settings;
    public LanguageMode mode;
    /** Language identification is on (a mode other than Off). */
    public boolean enabled;
    /** Codes of the candidate languages, in list order. */
    public final List<String> languages;

    public LanguageSettings(Context context) {
        settings = SettingsManager.getInstance(context);
        ConfigLoader.load();
        languages = ConfigLoader.instance.languages;
        load();
    }

    void load() {
        mode = LanguageMode.valueOf(settings.preferences.getString(KEY_LANGUAGE_MODE, LanguageMode.Off.name()));
        enabled = mode != LanguageMode.Off;
    }

    public void setMode(LanguageMode mode) {
        this.mode = mode;
        enabled = mode != LanguageMode.Off;
        settings.editor.putString(KEY_LANGUAGE_MODE, mode.name());
        settings.commit();
    }

    /** Back to no identification. */
    public void reset() {
        setMode(LanguageMode.Off);
    }
}
