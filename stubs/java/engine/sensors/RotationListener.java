// Stand-in for the AR framework's orientation listener: accelerometer, magnetic and rotation-vector values.
package engine.sensors;

public interface RotationListener {
    boolean onGravityChanged(float[] values);

    boolean onMagneticChanged(float[] values);

    boolean onRotationVectorChanged(float[] values);
}
