// Stand-in for the AR framework's buffering sensor algorithm: smooths small changes, jumps on big ones.
package a.t;

public class b_2 extends a_2 {
    private final float factor;
    private final float jumpThreshold;

    public b_2(float factor, float jumpThreshold) {
        this.factor = factor;
        this.jumpThreshold = jumpThreshold;
    }

    @Override
    public float[] a(float[] oldValues, float[] newValues) {
        if (oldValues == null) return newValues.clone();
        float[] out = new float[newValues.length];
        for (int i = 0; i < out.length; i++) {
            float delta = newValues[i] - oldValues[i];
            out[i] = Math.abs(delta) > jumpThreshold ? newValues[i] : oldValues[i] + factor * delta;
        }
        return out;
    }
}
