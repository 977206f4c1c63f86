// Stand-in for the AR framework's GL object factory.
package gl;

import android.graphics.Bitmap;

public class f_2 {
    private static final f_2 instance = new f_2();

    public static f_2 c() {
        return instance;
    }

    /** A textured square mesh showing the bitmap. */
    public gl.r.a_2 a(String name, Bitmap texture) {
        return new gl.r.a_2(name, texture);
    }
}
