package jp.go.cydetia.voicetra.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Application settings, kept in the default SharedPreferences. One instance per application;
 * {@link SettingsEditor} holds the typed accessors.
 */
public class SettingsManager {
    private static SettingsEditor instance;

    final Context context;
    public final SharedPreferences preferences;
    /**
     * Open editor of the preferences. Setters write into it with or without a prior beginEdit();
     * commit() or apply() saves what was written.
     */
    public final SharedPreferences.Editor editor;

    SettingsManager(Context context) {
        this.context = context;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.editor = preferences.edit();
    }

    public static synchronized SettingsEditor getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) {
            instance = new SettingsEditor(app);
        }
        return instance;
    }

    /** Same as {@link #getInstance(Context)}. */
    public static SettingsEditor get(Context context) {
        return getInstance(context);
    }

    /** Same as {@link #getInstance(Context)}. */
    public static SettingsEditor getEditor(Context context) {
        return getInstance(context);
    }

    /** Same as {@link #getInstance(Context)}. */
    public static SettingsEditor getSettings(Context context) {
        return getInstance(context);
    }

    /** Same as {@link #getInstance(Context)}. */
    public static SettingsEditor edit(Context context) {
        return getInstance(context);
    }

    /** Starts a group of changes; they are saved together by commit() or apply(). */
    public void beginEdit() {
    }

    /** Same as {@link #beginEdit()}. */
    public void edit() {
        beginEdit();
    }

    /** Same as {@link #beginEdit()}. */
    public void begin() {
        beginEdit();
    }

    /** Saves the changes now. */
    public boolean commit() {
        return editor.commit();
    }

    /** Same as {@link #commit()}. */
    public void commitEdit() {
        commit();
    }

    /** Saves the changes in the background. */
    public void apply() {
        editor.apply();
    }

    /** The stored user UUID, or null. */
    public String getUserUuid() {
        return preferences.getString(SettingsEditor.KEY_USER_UUID, null);
    }
}
