/*
 * Converts each sensor reading into a double array for a SampleConsumer. The event's values are
 * copied in order, and one extra slot at the end carries the event time, offset by the owner's
 * base time. Accuracy changes are only parameter-checked.
 */
package app.sensor;

import util.Checks;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import sampling.SampleConsumer;

public final class SensorSampleListener implements SensorEventListener {

    public final SensorOwner owner;
    public final SampleConsumer consumer;

    public SensorSampleListener(SensorOwner owner, SampleConsumer consumer) {
        this.owner = owner;
        this.consumer = consumer;
    }

    @Override
    public final void onAccuracyChanged(final Sensor sensor, final int accuracy) {
        Checks.checkParameter(sensor, "sensor");
    }

    @Override
    public final void onSensorChanged(final SensorEvent event) {
        Checks.checkParameter(event, "event");
        final float[] values = event.values;
        // The array is one slot longer than the readings so the time fits after them; a three-axis
        // reading gives a length-4 array.
        final double[] dArr = new double[values.length + 1];
        Checks.checkExpression(values, "event.values");
        final int length = values.length;
        for (int i = 0; i < length; i++) {
            dArr[i] = values[i];
        }
        // Last slot holds the event time in microseconds, shifted by the owner's base time
        final long l = owner.baseTimeMicros + (event.timestamp / 1000);
        dArr[event.values.length] = l;
        consumer.onSample(dArr);
    }

}
