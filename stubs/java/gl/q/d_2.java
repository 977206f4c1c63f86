// Stand-in for the AR framework's face-to-camera animation (plain: draws nothing).
package gl.q;

import javax.microedition.khronos.opengles.GL10;

public class d_2 extends j_2 {
    private final gl.e_2 camera;
    private final float lazyness;

    public d_2(gl.e_2 camera, float lazyness) {
        this.camera = camera;
        this.lazyness = lazyness;
    }

    @Override
    public boolean a(float deltaMs, j.m parent) {
        return true;
    }

    @Override
    public void a(GL10 gl10, gl.p transform) {
    }

    @Override
    public boolean a(j.n visitor) {
        return visitor.a(this);
    }
}
