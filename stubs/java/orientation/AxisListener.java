// Stand-in for the outside orientation library's axis listener: turns accelerometer and magnetic values into azimuth, pitch and roll (degrees).
package orientation;

import android.hardware.SensorManager;

public abstract class AxisListener {
    private float[] accel;
    private float[] magnet;

    public abstract void onAxesChanged(float x, float y, float z);

    public void updateAccelerometer(float[] values) {
        accel = values.clone();
        update();
    }

    public void updateMagneticField(float[] values) {
        magnet = values.clone();
        update();
    }

    private void update() {
        if (accel == null || magnet == null) return;
        float[] rotation = new float[9];
        if (SensorManager.getRotationMatrix(rotation, null, accel, magnet)) {
            float[] angles = SensorManager.getOrientation(rotation, new float[3]);
            onAxesChanged((float) Math.toDegrees(angles[0]), (float) Math.toDegrees(angles[1]), (float) Math.toDegrees(angles[2]));
        }
    }
}
