// Stand-in for the AR framework's mesh component: position, rotation, scale, texture and children.
package gl.r;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class a_2 implements j.m {
    private final String name;
    private final Bitmap texture;
    private util.i_2 position = new util.i_2(0f, 0f, 0f);
    private util.i_2 rotation = new util.i_2(0f, 0f, 0f);
    private util.i_2 scale = new util.i_2(1f, 1f, 1f);
    private final List<j.i_2> children = new ArrayList<j.i_2>();

    public a_2(String name, Bitmap texture) {
        this.name = name;
        this.texture = texture;
    }

    /** Adds a child (another renderable or an animation). */
    public void a(j.i_2 child) {
        children.add(child);
    }

    /** Sets the position. */
    public void b(util.i_2 position) {
        this.position = position;
    }

    /** Sets the rotation (degrees around x, y, z). */
    public void c(util.i_2 rotation) {
        this.rotation = rotation;
    }

    /** Sets the scale. */
    public void d(util.i_2 scale) {
        this.scale = scale;
    }

    public util.i_2 getPosition() {
        return position;
    }
}
