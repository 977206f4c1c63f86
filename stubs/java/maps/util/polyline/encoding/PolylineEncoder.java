// Stand-in for the polyline encoding library: the standard encoded polyline algorithm (precision 1e5).
package maps.util.polyline.encoding;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public class PolylineEncoder {

    public static String encode(List<LatLng> path) {
        StringBuilder result = new StringBuilder();
        long lastLat = 0;
        long lastLng = 0;
        for (LatLng point : path) {
            long lat = Math.round(point.latitude * 1e5);
            long lng = Math.round(point.longitude * 1e5);
            encodeValue(lat - lastLat, result);
            encodeValue(lng - lastLng, result);
            lastLat = lat;
            lastLng = lng;
        }
        return result.toString();
    }

    private static void encodeValue(long value, StringBuilder result) {
        value = value < 0 ? ~(value << 1) : value << 1;
        while (value >= 0x20) {
            result.append(Character.toChars((int) ((0x20 | (value & 0x1f)) + 63)));
            value >>= 5;
        }
        result.append(Character.toChars((int) (value + 63)));
    }
}
