// Stand-in for the AR framework's action that places the world's geo objects relative to the device location.
package a;

import android.location.Location;

public class c_2 implements g.e.b_2 {
    private final j.o world;
    private final gl.e_2 camera;

    public c_2(j.o world, gl.e_2 camera) {
        this.world = world;
        this.camera = camera;
    }

    @Override
    public boolean onLocationChanged(Location location) {
        float[] result = new float[2];
        for (j.g_2 object : world.getObjects()) {
            if (object instanceof f.f_2 && object.k() != null) {
                f.f_2 geo = (f.f_2) object;
                Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                        geo.getLatitude(), geo.getLongitude(), result);
                double bearing = Math.toRadians(result[1]);
                // x points east, y points north (metres)
                object.k().b(new util.i_2((float) (result[0] * Math.sin(bearing)),
                        (float) (result[0] * Math.cos(bearing)), 0f));
            }
        }
        return true;
    }
}
