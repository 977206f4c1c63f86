// Stand-in for the AR framework's world: a camera and the objects placed in it.
package j;

import java.util.ArrayList;
import java.util.List;

public class o implements m {
    private final gl.e_2 camera;
    private final List<g_2> objects = new ArrayList<g_2>();

    public o(gl.e_2 camera) {
        this.camera = camera;
    }

    /** Adds an object to the world. */
    public void a(g_2 object) {
        objects.add(object);
    }

    public List<g_2> getObjects() {
        return objects;
    }
}
