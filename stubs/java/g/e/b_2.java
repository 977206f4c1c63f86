// Stand-in for the AR framework's location event listener.
package g.e;

import android.location.Location;

public interface b_2 {
    boolean onLocationChanged(Location location);
}
