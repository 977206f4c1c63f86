// Stand-in for the AR framework's camera rotation controller.
package gl;

public interface d_2 {
    /** Sets the camera rotation (a 4x4 rotation matrix). */
    void a(float[] rotationMatrix);
}
