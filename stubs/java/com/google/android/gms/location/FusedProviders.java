// Part of the Google Play services location stand-in: which LocationManager providers stand for the fused provider.
package com.google.android.gms.location;

import android.location.Location;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;

final class FusedProviders {

    private FusedProviders() {
    }

    /** High accuracy uses GPS and network; balanced and low power use network (GPS when there is no network provider); no power listens passively. */
    static List<String> providersFor(LocationManager lm, int priority) {
        List<String> all = lm.getAllProviders();
        List<String> out = new ArrayList<>();
        if (priority == LocationRequest.PRIORITY_NO_POWER) {
            if (all.contains(LocationManager.PASSIVE_PROVIDER)) {
                out.add(LocationManager.PASSIVE_PROVIDER);
            }
            return out;
        }
        if (all.contains(LocationManager.NETWORK_PROVIDER)) {
            out.add(LocationManager.NETWORK_PROVIDER);
        }
        if (all.contains(LocationManager.GPS_PROVIDER)
                && (priority == LocationRequest.PRIORITY_HIGH_ACCURACY || out.isEmpty())) {
            out.add(LocationManager.GPS_PROVIDER);
        }
        return out;
    }

    static boolean anyEnabled(LocationManager lm) {
        for (String p : lm.getAllProviders()) {
            if (!LocationManager.PASSIVE_PROVIDER.equals(p) && lm.isProviderEnabled(p)) {
                return true;
            }
        }
        return false;
    }

    /** A fix handed on by the fused provider carries that provider's name, as the real client's do. */
    static Location fused(Location location) {
        Location copy = new Location(location);
        copy.setProvider("fused");
        return copy;
    }

    /** The newest last-known location of the GPS and network providers. */
    static Location lastLocation(LocationManager lm) {
        Location best = null;
        for (String p : lm.getAllProviders()) {
            if (LocationManager.PASSIVE_PROVIDER.equals(p)) {
                continue;
            }
            Location l;
            try {
                l = lm.getLastKnownLocation(p);
            } catch (SecurityException | IllegalArgumentException e) {
                l = null;
            }
            if (l != null && (best == null || l.getTime() > best.getTime())) {
                best = l;
            }
        }
        return best;
    }
}
