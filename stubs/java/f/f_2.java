// Stand-in for the AR framework's geo object: a world object at a latitude/longitude.
package f;

public class f_2 extends j.g_2 {
    private final double latitude;
    private final double longitude;

    public f_2(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /** Sets the graphics (mesh) component. */
    public void b(gl.r.a_2 mesh) {
        graphics = mesh;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
