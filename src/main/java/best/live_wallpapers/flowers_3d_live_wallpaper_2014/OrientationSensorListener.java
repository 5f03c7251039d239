/*
 * Turns accelerometer and magnetometer readings into device yaw, pitch and roll in degrees and
 * writes them into fields of the wallpaper engine it was built with. Each event updates one
 * smoothed vector. Both vectors are then combined into a rotation matrix, which is remapped for
 * portrait surfaces and reduced to angles. register must be called before any events arrive, and
 * unregister stops them.
 */
package best.live_wallpapers.flowers_3d_live_wallpaper_2014;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

class OrientationSensorListener implements SensorEventListener {
    public Sensor accelerometer;
    public Sensor magnetometer;
    public SensorManager sensorManager;
    private Flower_service_wallpaper.WallpaperEngine wallpaper;

    /**
     * These start as zero arrays rather than null, so lowPass smooths them up from zero instead of
     * copying the first reading.
     */
    float[] gravity = new float[3];
    float[] geomagnetic = new float[3];
    float[] rotationMatrix = new float[16];
    float[] remappedMatrix = new float[16];
    float[] inclinationMatrix = new float[16];
    float[] orientation = new float[3];

    public OrientationSensorListener(Flower_service_wallpaper.WallpaperEngine wallpaper, SensorManager mSensorManager) {
        sensorManager = mSensorManager;
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        this.wallpaper = wallpaper;
    }

    /**
     * Exponential smoothing moves each element 15% of the way toward the new reading; for example,
     * an old value of 0 and an input of 10 give 1.5. With a null output, a copy of the input is
     * returned instead, so the event's own array is not kept.
     */
    protected float[] lowPass(float[] input, float[] output) {
        if (output == null) {
            return input.clone();
        }

        for (int i = 0; i < input.length; i++) {
            // smoothing factor
            float a = 0.15f;
            output[i] = output[i] + a * (input[i] - output[i]);
        }
        return output;
    }

    public void register() {
        sensorManager.registerListener(this, accelerometer,
                SensorManager.SENSOR_DELAY_GAME);
        sensorManager.registerListener(this, magnetometer,
                SensorManager.SENSOR_DELAY_GAME);
    }

    public void unregister() {
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        final int type = event.sensor.getType(); // determine the source for the event
        switch (type) {
            case Sensor.TYPE_ACCELEROMETER:
                gravity = lowPass(event.values, gravity);
                break;
            case Sensor.TYPE_MAGNETIC_FIELD:
                geomagnetic = lowPass(event.values, geomagnetic);
                break;
        }

        // Both vectors are used on every event, whichever sensor fired, and when no matrix can be
        // computed nothing is published.
        boolean success = SensorManager.getRotationMatrix(rotationMatrix, inclinationMatrix, gravity, geomagnetic);
        if (success) {
            if (wallpaper.surfaceWidth < wallpaper.surfaceHeight) {
                // Portrait surface: map the coordinates into the rotated space.
                success = SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_X, remappedMatrix);
            } else {
                // This assigns the same array rather than a copy, so the landscape path reads the
                // unmapped matrix directly.
                remappedMatrix = rotationMatrix;
            }
            if (success) {
                // getOrientation fills azimuth, pitch and roll in radians, which are converted to
                // degrees before being stored on the engine.
                SensorManager.getOrientation(remappedMatrix, orientation);
                double mYaw = Math.toDegrees(orientation[0]);
                double mPitch = Math.toDegrees(orientation[1]);
                double mRoll = Math.toDegrees(orientation[2]);

                wallpaper.scrollOffset = mPitch;
                wallpaper.sensorY = mYaw;
                wallpaper.sensorZ = mRoll;
                Log.d("mRoll",wallpaper.sensorZ+"");
            }
        }
    }

}
