// Stand-in for the AR framework's 3-D vector (x, y, z as fields a, b, c).
package util;

public class i_2 {
    public float a, b, c;

    public i_2(float x, float y, float z) {
        a = x;
        b = y;
        c = z;
    }

    /** Adds the other vector to this one. */
    public i_2 a(i_2 other) {
        a += other.a;
        b += other.b;
        c += other.c;
        return this;
    }
}
