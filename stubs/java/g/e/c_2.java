// Stand-in for the AR framework's orientation event listener (accelerometer and magnetic values).
package g.e;

public interface c_2 {
    boolean a(float[] accelValues);

    boolean b(float[] magnetValues);
}
