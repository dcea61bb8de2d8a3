/*
 * Derives two tilt angles in degrees from a single gravity-sensor reading after remapping it to
 * the display, returning roll first and pitch second.
 */
package com.pelvolio.parallaxwallpapers.wallpaper.orientation;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;

public class AccelerometerOrientationProvider extends AbstractOrientationProvider {
    public AccelerometerOrientationProvider(Context context) {
        super(context);
    }

    @Override
    public void init() {
    }

    @Override
    public double[] getOrientation(SensorEvent event) {
        float[] result = new float[3];

        remapToDisplay(event.values, result);
        double norm = Math.sqrt(result[0] * result[0] + result[1] * result[1] + result[2] * result[2]);
        // Scaling to unit length makes the angles independent of the reading's magnitude; an
        // all-zero reading is left as is.
        if (norm != 0) {
            result[0] /= norm;
            result[1] /= norm;
            result[2] /= norm;
        }
        double pitch = 0;
        double roll = 0;
        // When z is exactly zero both angles stay 0, and roll also stays 0 when x is exactly zero.
        if (result[2] != 0) {
            // The y component enters the denominator scaled by 0.01; for the unit vector (0.5, 0,
            // 0.866) pitch comes out as 30 and roll as 0.
            pitch = Math.toDegrees(Math.atan2(result[0], Math.sqrt(result[2] * result[2] + 0.01 * result[1] * result[1])));
            if (result[0] != 0) {
                roll = Math.toDegrees(Math.atan2(result[1], Math.sqrt((result[0] * result[0] + result[2] * result[2]))));
            }
        }
        return new double[]{roll, pitch};
    }

    @Override
    public Sensor[] getSensors() {
        return new Sensor[]{getSensorManager().getDefaultSensor(Sensor.TYPE_GRAVITY)};
    }
}
