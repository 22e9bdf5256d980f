package jp.go.cydetia.voicetra;

import android.content.Context;
import android.provider.Settings;

/**
 * Device helpers.
 */
public final class VoiceTraUtils {
    private VoiceTraUtils() {
    }

    /** A decimal number (0-9999) derived from the device's Android ID. */
    public static String getDeviceNumber(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return Integer.toString(Math.floorMod(String.valueOf(androidId).hashCode(), 10000));
    }
}
