// Stand-in for the AR framework's IO helper: loads a bitmap from a resource id.
package util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class e_2 {
    public static Bitmap a(Context context, int resourceId) {
        return BitmapFactory.decodeResource(context.getResources(), resourceId);
    }
}
