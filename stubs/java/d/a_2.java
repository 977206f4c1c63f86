// Stand-in for the AR framework's command (an action run by a GUI button).
package d;

public abstract class a_2 {
    public abstract boolean e();
}
