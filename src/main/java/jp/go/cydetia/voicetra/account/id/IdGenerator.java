package jp.go.cydetia.voicetra.account.id;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Locale;
import java.util.UUID;

/**
 * Generates an id (prefix and 16 hexadecimal digits) once and keeps it in the preferences.
 */
public class IdGenerator {
    private final SharedPreferences preferences;
    private final String prefix;
    private final String key;

    public IdGenerator(Context context, String prefix, String preferenceKey) {
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.prefix = prefix;
        this.key = preferenceKey;
    }

    /** The kept id, generated and saved on the first call. */
    public synchronized String generate() {
        String id = preferences.getString(key, null);
        if (id == null) {
            id = prefix + UUID.randomUUID().toString().replace("-", "").substring(0, 16).toUpperCase(Locale.US);
            preferences.edit().putString(key, id).commit();
        }
        return id;
    }
}
