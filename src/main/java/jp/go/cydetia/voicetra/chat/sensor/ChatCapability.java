package jp.go.cydetia.voicetra.chat.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

/**
 * What the device offers the chat: a proximity sensor for starting speech input.
 */
public class ChatCapability {
    private static ChatCapability instance;

    private final Context context;
    private final boolean proximitySupported;

    private ChatCapability(Context context) {
        this.context = context;
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        this.proximitySupported = sensorManager != null
                && sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY) != null;
    }

    public static synchronized ChatCapability getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new ChatCapability(app);
        }
        return instance;
    }

    /** True when the device has a proximity sensor. */
    public boolean isSupported() {
        return proximitySupported;
    }
}
