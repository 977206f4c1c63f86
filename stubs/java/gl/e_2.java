// Stand-in for the AR framework's GL camera: a position and a rotation matrix (plain: draws nothing).
package gl;

public class e_2 implements d_2 {
    private final util.i_2 position;
    private final float[] rotation = new float[16];

    public e_2(util.i_2 position) {
        this.position = position;
        android.opengl.Matrix.setIdentityM(rotation, 0);
    }

    @Override
    public synchronized void a(float[] rotationMatrix) {
        System.arraycopy(rotationMatrix, 0, rotation, 0, Math.min(rotation.length, rotationMatrix.length));
    }
}
