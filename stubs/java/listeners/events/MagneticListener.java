// Stand-in for the AR framework's location listener.
package listeners.events;

import android.location.Location;

public interface MagneticListener {
    boolean onLocationChanged(Location location);
}
