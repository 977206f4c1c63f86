// Stand-in for the AR framework's GL surface view (plain GLSurfaceView).
package gl;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class CustomGLSurfaceView extends GLSurfaceView {
    public CustomGLSurfaceView(Context context) {
        super(context);
    }
}
