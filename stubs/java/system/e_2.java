// Stand-in for the AR framework's event manager: the location and orientation actions the setup registers (fed by SensorHub).
package system;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class e_2 {
    protected final List<g.e.b_2> locationActions = new CopyOnWriteArrayList<g.e.b_2>();
    protected final List<g.e.c_2> orientationActions = new CopyOnWriteArrayList<g.e.c_2>();
    protected int maxBufferedLocations = 1;

    public static e_2 i() {
        return SensorHub.getInstance();
    }

    /** Sets how many locations are buffered. */
    public void a(int max) {
        maxBufferedLocations = max;
    }

    public void a(g.e.b_2 action) {
        locationActions.add(action);
    }

    public void a(g.e.c_2 action) {
        orientationActions.add(action);
    }
}
