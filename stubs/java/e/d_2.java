// Stand-in for the AR framework's view-position component: calls back with positions computed for a camera.
package e;

public abstract class d_2 {
    protected final gl.e_2 camera;
    protected final int maxDistance;
    protected final float minUpdateDistance;

    public d_2(gl.e_2 camera, int maxDistance, float minUpdateDistance) {
        this.camera = camera;
        this.maxDistance = maxDistance;
        this.minUpdateDistance = minUpdateDistance;
    }

    public abstract void a(j.m element, util.i_2 targetPosition);
}
