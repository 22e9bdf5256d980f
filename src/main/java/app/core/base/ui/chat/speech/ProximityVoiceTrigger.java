package app.core.base.ui.chat.speech;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import app.core.base.ui.chat.speech.state.SpeechStateListener;
import jp.go.cydetia.voicetra.chat.sensor.ChatCapability;
import jp.go.cydetia.voicetra.settings.SettingsManager;

/**
 * The chat's voice input trigger: while started and not paused, covering the proximity sensor (when
 * the setting is on and the device has one) asks for speech input and uncovering it ends it.
 */
public class ProximityVoiceTrigger implements SensorEventListener {
    private final Context context;
    private SpeechStateListener listener;
    private boolean started;
    private boolean listening;
    private boolean near;

    public ProximityVoiceTrigger(Context context) {
        this.context = context;
    }

    public void setStateListener(SpeechStateListener listener) {
        this.listener = listener;
    }

    public void start() {
        started = true;
        listen(true);
    }

    public void pause() {
        listen(false);
    }

    /** Same as {@link #pause()}. */
    public void cancel() {
        pause();
    }

    public void resume() {
        if (started) {
            listen(true);
        }
    }

    public void stop() {
        boolean wasNear = near;
        started = false;
        listen(false);
        if (wasNear && listener != null) {
            listener.onSpeechCancelled();
        }
    }

    private void listen(boolean on) {
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (on && !listening && SettingsManager.getInstance(context).isProximityEnabled()
                && ChatCapability.getInstance(context).isSupported()) {
            listening = sensors.registerListener(this, sensors.getDefaultSensor(Sensor.TYPE_PROXIMITY),
                    SensorManager.SENSOR_DELAY_NORMAL);
        } else if (!on && listening) {
            sensors.unregisterListener(this);
            listening = false;
            near = false;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        boolean covered = event.values[0] < event.sensor.getMaximumRange();
        if (covered == near || listener == null) {
            return;
        }
        near = covered;
        if (covered) {
            listener.onProximityChanged();
        } else {
            listener.onMicStopped();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
