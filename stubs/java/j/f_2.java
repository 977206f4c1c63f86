// Stand-in for the AR framework's move component: a target position and a speed.
package j;

public class f_2 {
    public util.i_2 a;
    private final float speed;

    public f_2(float speed) {
        this.speed = speed;
    }
}
