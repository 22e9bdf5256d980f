// Stand-in for the speech client library's availability check: whether the speech service's end-point
// detection can be used on this device, i.e. whether it can record audio.
package jp.go.cydetia.speech.util;

import android.content.Context;
import android.content.pm.PackageManager;

public final class SpeechAvailability {
    private SpeechAvailability() {
    }

    public static boolean isAvailable(Context context) {
        return context.checkSelfPermission(android.Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }
}
