// Stand-in for the AR framework's sensor-value algorithm base.
package a.t;

public abstract class a_2 {
    /** Combines the previous values with the new ones. */
    public abstract float[] a(float[] oldValues, float[] newValues);
}
