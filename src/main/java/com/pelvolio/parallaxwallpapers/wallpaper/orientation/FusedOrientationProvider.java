/*
 * Builds orientation from averaged accelerometer and, unless accelOnly is set, magnetometer
 * readings, each smoothed over its last five samples. Every event is remapped to the display and
 * added to its filter; then either gravity alone yields the angles, or both averages form a
 * rotation matrix that the inherited computeOrientation turns into pitch and roll using its
 * unwrapping state. When an event produces no new result, the previously returned array is
 * returned again, starting from {0, 0}.
 */
package com.pelvolio.parallaxwallpapers.wallpaper.orientation;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import com.pelvolio.parallaxwallpapers.wallpaper.filter.MovingAverageFilter;

public class FusedOrientationProvider extends RotationVectorOrientationProvider {
    private final MovingAverageFilter accelFilter = new MovingAverageFilter(3, 5);
    private final MovingAverageFilter magnetFilter = new MovingAverageFilter(3, 5);
    private float[] gravity;
    /**
     * Besides holding the latest remapped sample, gravity and geomagnetic only signal that at
     * least one reading of that kind has arrived; the angles are computed from the filter
     * averages.
     */
    private float[] geomagnetic;
    private double[] orientation = new double[2];
    private boolean accelOnly = false;

    public FusedOrientationProvider(Context context, boolean accelOnly) {
        super(context);
        this.accelOnly = accelOnly;
    }

    private double[] toDoubles(float[] input) {
        // A null input gives null rather than an empty array.
        double[] doubleResult = null;
        if (input != null) {
            doubleResult = new double[input.length];

            for (int i = 0; i < input.length; i++) {
                doubleResult[i] = input[i];
            }
        }
        return doubleResult;
    }

    private double[] computeFromGravity() {

        // The readings were remapped to the display frame as they came in.
        double[] gravity = toDoubles(accelFilter.average());
        double norm = Math.sqrt(gravity[0] * gravity[0] + gravity[1] * gravity[1] + gravity[2] * gravity[2]);

        gravity[0] /= norm;
        gravity[1] /= norm;
        gravity[2] /= norm;

        // Angle from the z axis: face-up (0, 0, 1) gives 0 and upright (0, 1, 0) gives 90,
        // reported as -90 after the negation below.
        double pitch = Math.acos(gravity[2]);
        double roll = Math.atan2(gravity[0], gravity[1]);

        return new double[]{Math.toDegrees(-pitch), Math.toDegrees(-roll)};
    }

    @Override
    public double[] getOrientation(SensorEvent event) {

        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            gravity = new float[3];
            remapToDisplay(event.values, gravity);
            accelFilter.add(gravity);
        }

        if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            geomagnetic = new float[3];
            remapToDisplay(event.values, geomagnetic);
            magnetFilter.add(geomagnetic);
        }
        if (accelOnly) {
            if (gravity != null) {
                orientation = computeFromGravity();
            }
        } else {

            if (geomagnetic != null && gravity != null) {
                float[] matrixR = new float[9];
                // getRotationMatrix returns false when it cannot form a matrix, for example near
                // free fall, and the previous orientation is then kept.
                boolean success = SensorManager.getRotationMatrix(matrixR, null, accelFilter.average(), magnetFilter.average());
                if (success) {
                    orientation = computeOrientation(matrixR);
                }
            }
        }
        return orientation;
    }

    @Override
    public Sensor[] getSensors() {
        return accelOnly ?
                new Sensor[]{getSensorManager().getDefaultSensor(Sensor.TYPE_ACCELEROMETER)} :
                new Sensor[]{getSensorManager().getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                        getSensorManager().getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)};
    }
}
