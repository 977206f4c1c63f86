// Stand-in for the AR framework's world object: holds its graphics (mesh) component.
package j;

public class g_2 implements m {
    protected gl.r.a_2 graphics;

    /** Returns the component of the given type, or null. */
    public <T> T a(Class<T> type) {
        if (type.isInstance(graphics)) {
            return type.cast(graphics);
        }
        return null;
    }

    /** The graphics component. */
    public gl.r.a_2 k() {
        return graphics;
    }

    /** The position of the graphics component, or null without one. */
    public util.i_2 getPosition() {
        return graphics == null ? null : graphics.getPosition();
    }
}
