// Stand-in for the AR framework's buffered camera-rotation action: turns accelerometer and magnetic values into the camera rotation.
package a;

import android.hardware.SensorManager;

import a.t.a_2;
import g.e.c_2;
import j.m;

public class s implements c_2, m {
    private final gl.d_2 camera;
    /** accelerometer, magnetic and rotation algorithms, then the accelerometer and magnetic buffers */
    protected a_2 d, e, f, g, h;
    private float[] accel;
    private float[] magnet;
    private float[] rotation;

    public s(gl.d_2 camera) {
        this.camera = camera;
        c();
    }

    /** Sets up the algorithms. */
    protected void c() {
        d = new a.t.e_2(0.5f);
        e = new a.t.e_2(0.5f);
        f = new a.t.e_2(0.5f);
        g = new a.t.b_2(0.5f, 4f);
        h = new a.t.b_2(0.5f, 4f);
    }

    @Override
    public synchronized boolean a(float[] values) {
        accel = apply(g, accel, apply(d, accel, values));
        return updateCamera();
    }

    @Override
    public synchronized boolean b(float[] values) {
        magnet = apply(h, magnet, apply(e, magnet, values));
        return updateCamera();
    }

    private static float[] apply(a_2 algo, float[] oldValues, float[] newValues) {
        return algo == null ? newValues.clone() : algo.a(oldValues, newValues);
    }

    private boolean updateCamera() {
        if (accel == null || magnet == null) return false;
        float[] matrix = new float[16];
        if (!SensorManager.getRotationMatrix(matrix, null, accel, magnet)) return false;
        rotation = apply(f, rotation, matrix);
        camera.a(rotation);
        return true;
    }
}
