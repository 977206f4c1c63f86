// Stand-in for the AR framework's renderable entity (a child of a mesh).
package j;

public interface i_2 extends m {
}
