// Stand-in for the AR framework's orientation listener: accelerometer, magnetic and rotation-vector values.
package listeners.events;

public interface RotationListener {
    boolean onGravityChanged(float[] values);

    boolean onGeomagneticChanged(float[] values);

    boolean onRotationVectorChanged(float[] values);
}
