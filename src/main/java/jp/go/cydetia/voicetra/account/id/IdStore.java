package jp.go.cydetia.voicetra.account.id;

import android.content.Context;
import android.preference.PreferenceManager;

import jp.go.cydetia.voicetra.ProfileConstants;

/**
 * Holds the own id kept by {@link IdGenerator}.
 */
public class IdStore {
    private static final IdStore INSTANCE = new IdStore();

    private String ownId;

    public static IdStore getInstance() {
        return INSTANCE;
    }

    /** Reads the kept own id. */
    public void init(Context context) {
        ownId = PreferenceManager.getDefaultSharedPreferences(context).getString(ProfileConstants.ID_KEY, null);
    }
}
