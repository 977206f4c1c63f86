// Stand-in for the AR framework's animation helper: e() gives a fresh animation for a mesh (plain: changes nothing).
package gl;

import javax.microedition.khronos.opengles.GL10;

public class a_2 extends gl.q.j_2 {
    public static a_2 e() {
        return new a_2();
    }

    @Override
    public boolean a(float deltaMs, j.m parent) {
        return true;
    }

    @Override
    public void a(GL10 gl10, p transform) {
    }

    @Override
    public boolean a(j.n visitor) {
        return visitor.a(this);
    }
}
