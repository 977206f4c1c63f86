// Stand-in for the AR framework's smoothing sensor algorithm: moves a fraction of the way to the new values.
package a.t;

public class e_2 extends a_2 {
    private final float factor;

    public e_2(float factor) {
        this.factor = factor;
    }

    @Override
    public float[] a(float[] oldValues, float[] newValues) {
        if (oldValues == null) return newValues.clone();
        float[] out = new float[newValues.length];
        for (int i = 0; i < out.length; i++) {
            out[i] = oldValues[i] + factor * (newValues[i] - oldValues[i]);
        }
        return out;
    }
}
