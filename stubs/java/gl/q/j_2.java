// Stand-in for the AR framework's GL animation base: update, render and accept.
package gl.q;

import javax.microedition.khronos.opengles.GL10;

public abstract class j_2 implements j.i_2 {
    public abstract boolean a(float deltaMs, j.m parent);

    public abstract void a(GL10 gl10, gl.p transform);

    public abstract boolean a(j.n visitor);
}
