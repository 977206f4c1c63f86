// Stand-in for the AR framework's GL state helper handed to the renderers' cycleMode.
package gl;

public class GlHelper {
    private static final GlHelper instance = new GlHelper();

    public static GlHelper getInstance() {
        return instance;
    }

    public static GlHelper getState() {
        return instance;
    }
}
