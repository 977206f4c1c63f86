// Stand-in for the AR framework's location manager settings (step detection switch).
package system;

public class g_2 {
    private static boolean stepDetection = true;

    public static void a(boolean enabled) {
        stepDetection = enabled;
    }
}
