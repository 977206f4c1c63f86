// Stand-in for the AR framework's scene-graph visitor.
package j;

public interface n {
    boolean a(gl.q.j_2 animation);
}
