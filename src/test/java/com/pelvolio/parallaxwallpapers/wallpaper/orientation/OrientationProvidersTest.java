/*
 * Runs each orientation provider under Robolectric against shadow sensors. The before-method
 * installs one sensor per type, wire attaches a single listener to every sensor the provider asks
 * for, and send pushes a synthetic event through the shadow manager and returns the listener's
 * last stored result. Expected values are in degrees, compared within DELTA.
 */
package com.pelvolio.parallaxwallpapers.wallpaper.orientation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Surface;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowSensor;

/** Drives each provider the way the wallpaper does: a listener per sensor of getSensors(). */
@RunWith(RobolectricTestRunner.class)
public class OrientationProvidersTest {
    private static final double DELTA = 0.01;
    private static final int[] SENSOR_TYPES = {Sensor.TYPE_ROTATION_VECTOR, Sensor.TYPE_ACCELEROMETER,
            Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_GRAVITY};

    private final Context context = RuntimeEnvironment.getApplication();
    private final SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    private SensorEventListener listener;
    /**
     * Last value returned by the provider, written by the listener and read by send and the
     * assertions.
     */
    private double[] orientation;

    @Before
    public void addSensors() {
        // A shadow sensor must be added for each type, or getDefaultSensor in send finds no sensor
        // to put in the event.
        for (int type : SENSOR_TYPES) {
            shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(type));
        }
    }

    private void wire(AbstractOrientationProvider provider) {
        // Only the newest provider may write orientation; an old listener left registered would
        // also receive events and overwrite the result.
        if (listener != null) sensorManager.unregisterListener(listener);
        listener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                orientation = provider.getOrientation(event);
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }
        };
        // Registering for every declared sensor lets a provider that needs two inputs receive both
        // streams.
        for (Sensor sensor : provider.getSensors()) {
            sensorManager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    private double[] send(int type, float... values) {
        SensorEvent event = SensorEventBuilder.newBuilder()
                .setSensor(sensorManager.getDefaultSensor(type)).setValues(values).build();
        // The shadow dispatch runs the listener before returning, so orientation already holds
        // this event's result.
        shadowOf(sensorManager).sendSensorEventToListeners(event);
        return orientation;
    }

    /** Rotation vector of a device tilted by pitch about x, then turned by yaw about the vertical. */
    private double[] sendRotation(double yaw, double pitch) {
        double sy = Math.sin(Math.toRadians(yaw) / 2), cy = Math.cos(Math.toRadians(yaw) / 2);
        double sp = Math.sin(Math.toRadians(pitch) / 2), cp = Math.cos(Math.toRadians(pitch) / 2);
        // Components x, y, z, w of the product of a yaw quaternion about z and a pitch quaternion
        // about x: x = cy*sp, y = sy*sp, z = sy*cp, w = cy*cp.
        return send(Sensor.TYPE_ROTATION_VECTOR,
                (float) (cy * sp), (float) (sy * sp), (float) (sy * cp), (float) (cy * cp));
    }

    @Test
    public void rotationVectorGivesPitchThenRoll() {
        wire(new RotationVectorOrientationProvider(context));
        // A rotation vector stores sin and cos of half the angle, so 15 degrees encodes a 30
        // degree turn, first about x, then about y.
        double s = Math.sin(Math.toRadians(15)), c = Math.cos(Math.toRadians(15));
        assertArrayEquals(new double[]{30, 0}, send(Sensor.TYPE_ROTATION_VECTOR, (float) s, 0, 0, (float) c), DELTA);
        assertArrayEquals(new double[]{0, 30}, send(Sensor.TYPE_ROTATION_VECTOR, 0, (float) s, 0, (float) c), DELTA);
    }

    @Test
    public void fusedWaitsForBothSensorsThenUsesRotationMatrix() {
        wire(new FusedOrientationProvider(context, false));
        // Gravity of 9.81 tilted 30 degrees: 9.81 * sin 30 = 4.905 and 9.81 * cos 30 = 8.496; with
        // no field reading yet the result stays {0, 0}.
        assertArrayEquals(new double[]{0, 0}, send(Sensor.TYPE_ACCELEROMETER, 0, 4.905f, 8.496f), DELTA);
        assertArrayEquals(new double[]{30, 0}, send(Sensor.TYPE_MAGNETIC_FIELD, 0, 20, -40), DELTA);
    }

    @Test
    public void accelerometerOnlyGivesNegatedPitchAndRoll() {
        wire(new FusedOrientationProvider(context, true));
        assertArrayEquals(new double[]{-90, -30}, send(Sensor.TYPE_ACCELEROMETER, 4.905f, 8.496f, 0), DELTA);
    }

    @Test
    public void gravitySensorGivesRollThenPitch() {
        wire(new AccelerometerOrientationProvider(context));
        assertArrayEquals(new double[]{34.45, 30.88}, send(Sensor.TYPE_GRAVITY, 3, 4, 5), DELTA);
    }

    @Test
    public void resultFollowsDisplayRotation() {
        int[] rotations = {Surface.ROTATION_90, Surface.ROTATION_180, Surface.ROTATION_270};
        // Each quarter turn adds 90 degrees to the upright roll of -30, wrapped: -30 + 90 = 60,
        // -30 + 180 = 150, -30 + 270 = 240, which is -120.
        double[] rolls = {60, 150, -120};
        for (int i = 0; i < rotations.length; i++) {
            shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(rotations[i]);
            // A fresh provider is wired after each display change, replacing the previous
            // listener.
            wire(new FusedOrientationProvider(context, true));
            assertArrayEquals(new double[]{-90, rolls[i]}, send(Sensor.TYPE_ACCELEROMETER, 4.905f, 8.496f, 0), DELTA);
        }
    }

    @Test
    public void rotationVectorRollStaysContinuous() {
        wire(new RotationVectorOrientationProvider(context));
        // Crossing 70 degrees of pitch either way keeps the previous roll.
        double roll = sendRotation(20, 60)[1];
        assertEquals(roll, sendRotation(20, 75)[1], DELTA);
        assertEquals(roll, sendRotation(20, 60)[1], DELTA);

        // In the steep regime the roll follows the yaw where its raw value crosses +/-180.
        wire(new RotationVectorOrientationProvider(context));
        roll = sendRotation(-10, 80)[1];
        // Turning the yaw from -10 to 10 moves the roll by the same 20 degrees.
        assertEquals(roll + 20, sendRotation(10, 80)[1], DELTA);
        assertEquals(roll, sendRotation(-10, 80)[1], DELTA);
    }

    @Test
    public void fusedKeepsPreviousOrientationWhenMatrixFails() {
        wire(new FusedOrientationProvider(context, false));
        send(Sensor.TYPE_ACCELEROMETER, 0, 4.905f, 8.496f);
        send(Sensor.TYPE_MAGNETIC_FIELD, 0, 20, -40);
        // Five readings fill the window, so the averaged field ends parallel to gravity.
        for (int i = 0; i < 5; i++) {
            send(Sensor.TYPE_MAGNETIC_FIELD, 0, 4.905f, 8.496f);
        }
        // The averaged field is now parallel to gravity, so no rotation matrix can be built from
        // the pair and the provider returns its last good {30, 0}.
        send(Sensor.TYPE_ACCELEROMETER, 0, 4.905f, 8.496f);
        assertArrayEquals(new double[]{30, 0}, orientation, DELTA);
    }

    @Test
    public void gravitySensorGivesZeroForDegenerateVectors() {
        wire(new AccelerometerOrientationProvider(context));
        // A zero vector and a vector with no z part must give exactly zero, hence zero tolerance.
        assertArrayEquals(new double[]{0, 0}, send(Sensor.TYPE_GRAVITY, 0, 0, 0), 0);
        assertArrayEquals(new double[]{0, 0}, send(Sensor.TYPE_GRAVITY, 3, 4, 0), 0);
    }
}
