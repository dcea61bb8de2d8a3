/*
 * Base for providers that turn sensor events into orientation angles: it looks up the default
 * display and the sensor manager, lets subclasses choose sensors through getSensors, and offers
 * remapToDisplay so readings follow the screen's current rotation before angles are computed.
 */
package com.pelvolio.parallaxwallpapers.wallpaper.orientation;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

public abstract class AbstractOrientationProvider {
    private final Display display;
    private final SensorManager sensorManager;


    AbstractOrientationProvider(Context context) {
        display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // init runs as the last step of this constructor, before any subclass constructor body.
        init();
    }

    void remapToDisplay(float[] input, float[] result) {
        // Rotates x and y to match the display; at ROTATION_90 an input of (1, 0) becomes (0, 1),
        // while z always passes through unchanged.
        switch (display.getRotation()) {
            case Surface.ROTATION_0:
                result[0] = input[0];
                result[1] = input[1];
                break;
            case Surface.ROTATION_90:
                result[0] = -input[1];
                result[1] = input[0];
                break;
            case Surface.ROTATION_180:
                result[0] = -input[0];
                result[1] = -input[1];
                break;
            case Surface.ROTATION_270:
                result[0] = input[1];
                result[1] = -input[0];
                break;
        }
        result[2] = input[2];
        // The fourth element is copied only when the input has one, so result must have room for
        // it whenever the input is longer than three.
        if (input.length > 3)
            result[3] = input[3];
    }


    protected abstract void init();

    public abstract Sensor[] getSensors();

    SensorManager getSensorManager() {
        return sensorManager;
    }

    public abstract double[] getOrientation(SensorEvent event);
}
