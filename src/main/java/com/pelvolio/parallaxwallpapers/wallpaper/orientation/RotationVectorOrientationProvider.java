/*
 * Turns rotation-vector events into pitch and a continuous roll, in degrees. Pitch comes from one
 * element of the rotation matrix; below 70 degrees roll is computed from the gravity-related
 * elements, above it from the azimuth after remapping axes. The last roll, last pitch and two
 * offsets carry across calls, so each result depends on the events before it.
 */
package com.pelvolio.parallaxwallpapers.wallpaper.orientation;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

public class RotationVectorOrientationProvider extends AbstractOrientationProvider {
    /**
     * outputRoll is the last roll returned; jumpOffset shifts the output so that changing roll
     * formulas causes no step, and wrapOffset counts whole turns across the 180 boundary.
     */
    private double outputRoll;
    private double lastPitch;
    private double jumpOffset;
    private double lastRoll;
    private double wrapOffset;

    public RotationVectorOrientationProvider(Context context) {
        super(context);
    }

    @Override
    public void init() {
        outputRoll = lastPitch = jumpOffset = wrapOffset = 0;
    }

    @Override
    public Sensor[] getSensors() {
        return new Sensor[]{getSensorManager().getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR)};
    }

    @Override
    public double[] getOrientation(SensorEvent event) {
        // Four slots so remapToDisplay can carry the fourth component when the event supplies one.
        float[] rotationVector = new float[4];

        remapToDisplay(event.values, rotationVector);

        float[] matrixR = new float[9];
        SensorManager.getRotationMatrixFromVector(matrixR, rotationVector);

        return computeOrientation(matrixR);
    }

    double[] computeOrientation(float[] matrixR) {
        SensorManager.remapCoordinateSystem(matrixR, SensorManager.AXIS_X, SensorManager.AXIS_Y, matrixR);

        double pitch = Math.toDegrees(Math.asin(matrixR[7]));

        float[] angles = new float[3];
        double roll;

        if (pitch < 70) {
            roll = Math.toDegrees(Math.atan2(-matrixR[6], Math.abs(matrixR[8])));
        } else {
            SensorManager.remapCoordinateSystem(matrixR, SensorManager.AXIS_Y, SensorManager.AXIS_Z, matrixR);
            SensorManager.getOrientation(matrixR, angles);
            roll = -Math.toDegrees(angles[0]);
        }
        // Unwrap the roll when it jumps across the +/-180 degree boundary
        if (lastRoll > 150 && roll < -150) {
            // For example lastRoll 170 followed by roll -175 adds 360, giving a corrected roll of
            // 185.
            wrapOffset += 360;
        } else if (lastRoll < -150 && roll > 150) {
            wrapOffset -= 360;
        }
        lastRoll = roll;
        double correctedRoll = roll + wrapOffset;
        // Keep the roll continuous when switching between the two pitch regimes
        if ((lastPitch < 70 && pitch >= 70) || (pitch < 70 && lastPitch >= 70)) {
            // Chosen so the output at the switch equals the previous output: with outputRoll 20
            // and correctedRoll 65, jumpOffset becomes 45 and 20 is returned again; the offset is
            // replaced, not accumulated, at each switch.
            jumpOffset = correctedRoll - outputRoll;
        }
        correctedRoll -= jumpOffset;
        outputRoll = correctedRoll;
        lastPitch = pitch;
        return new double[]{pitch, outputRoll};
    }
}
