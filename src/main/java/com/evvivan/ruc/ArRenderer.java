/*
 * Draws a fixed coloured 3D mesh with OpenGL ES 2.0 and turns it by an angle about the view axis
 * and by a device orientation quaternion. The constructor packs interleaved position and colour
 * data into a native buffer. onSurfaceCreated compiles the shader program and looks up its
 * handles. onSurfaceChanged builds the projection with a fixed offset folded in. Each onDrawFrame
 * rebinds the buffer, rebuilds projection × rotation × model from the public angle and orientation
 * fields, and draws chosen vertex ranges as fans, a strip and lines, so the two surface callbacks
 * must run before any frame.
 */
package com.evvivan.ruc;

import android.content.Context;
import android.location.Location;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;

import com.evvivan.ruc.ar.navigation.MatrixHelper;
import com.evvivan.ruc.gl.ResourceReader;
import com.evvivan.ruc.gl.ShaderHelper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import gl.GlHelper;

public class ArRenderer implements GLSurfaceView.Renderer {
    /**
     * Size of a Java float in bytes; it turns the float count into the byte size of the direct
     * buffer.
     */
    private static final int BYTES_PER_FLOAT = 4;

    /**
     * Holds six floats per vertex (XYZ then RGB), so the stride is 6 × 4 = 24 bytes for both
     * attributes.
     */
    private final FloatBuffer vertexBuffer;

    private final Context appContext;

    private final float[] modelMatrix = new float[16];
    private final float[] projectionMatrix = new float[16];
    private final float[] mvpMatrix = new float[16];

    /**
     * These handles are filled in by onSurfaceCreated and are only valid with the program linked
     * there.
     */
    private int mvpMatrixHandle, positionHandle, colorHandle;

    private int program;

    /**
     * Stepped through 0, 1, 2, 3 and back to 0 by cycleMode.
     */
    private int mode;

    /**
     * Degrees of rotation about the Z axis, applied to the model matrix on every frame.
     */
    public int angle;

    private boolean needsUpdate;

    /**
     * Quaternion stored as w, x, y, z; volatile so a new array assigned from another thread is
     * seen by the render thread; the default means no rotation.
     */
    public volatile float[] orientation = {1, 0, 0, 0};
    private final float[] rotationMatrix = new float[16];

    /**
     * Initialize the model data.
     */
    public ArRenderer(final Context argContext, Location lastLocation) {
        appContext = argContext;

        // There are 38 vertices (228 floats), and the draw calls address them by index: 4–7 and
        // 8–11 are the same outline at depths −0.4 and −0.43, 20–29 alternate between the two
        // depths, and 12–19 and 30–33 are black line endpoints.
        final float[] vertexData = {
                // X, Y, Z, R, G, B
                0f, 0.2f, -0.4f, 1f, 1f, 0f,
                -0.2f, -0.2f, -0.5f, 1f, 0f, 0f,

                0f, -0.1f, -0.4f, 1f, 1f, 0f,
                0.2f, -0.2f, -0.5f, 1f, 0f, 0f,

                0f, 0.2f, -0.4f, 1f, 1f, 0f,
                -0.2f, -0.2f, -0.4f, 1f, 0f, 0f,

                0f, -0.1f, -0.4f, 1f, 0f, 0f,
                0.2f, -0.2f, -0.4f, 1f, 0f, 0f,

                0f, 0.2f, -0.43f, 1f, 1f, 0f,
                -0.2f, -0.2f, -0.43f, 1f, 0f, 0f,

                0f, -0.1f, -0.43f, 1f, 0f, 0f,
                0.2f, -0.2f, -0.43f, 1f, 0f, 0f,

                0f, 0.2f, -0.4f, 0f, 0f, 0f,
                0f, 0.2f, -0.43f, 0f, 0f, 0f,

                -0.2f, -0.2f, -0.4f, 0f, 0f, 0f,
                -0.2f, -0.2f, -0.43f, 0f, 0f, 0f,

                0f, -0.1f, -0.4f, 0f, 0f, 0f,
                0f, -0.1f, -0.43f, 0f, 0f, 0f,

                0.2f, -0.2f, -0.4f, 0f, 0f, 0f,
                0.2f, -0.2f, -0.43f, 0f, 0f, 0f,

                -0.2f, -0.2f, -0.43f, 1f, 0f, 0f,
                -0.2f, -0.2f, -0.4f, 1f, 0f, 0f,

                0f, -0.1f, -0.43f, 1f, 0f, 0f,
                0f, -0.1f, -0.4f, 1f, 0f, 0f,

                0.2f, -0.2f, -0.43f, 1f, 0f, 0f,
                0.2f, -0.2f, -0.4f, 1f, 0f, 0f,
                0f, 0.2f, -0.43f, 1f, 1f, 0f,
                0f, 0.2f, -0.4f, 1f, 1f, 0f,
                -0.2f, -0.2f, -0.43f, 1f, 0f, 0f,
                -0.2f, -0.2f, -0.4f, 1f, 0f, 0f,

                -0.2f, -0.2f, -0.4f, 0f, 0f, 0f,
                0f, -0.1f, -0.4f, 0f, 0f, 0f,
                0f, -0.1f, -0.4f, 0f, 0f, 0f,
                0.2f, -0.2f, -0.4f, 0f, 0f, 0f,
                -0.2f, -0.2f, -0.43f, 0f, 0f, 0f,
                0f, -0.1f, -0.43f, 0f, 0f, 0f,
                0f, -0.1f, -0.43f, 0f, 0f, 0f,
                0.2f, -0.2f, -0.43f, 0f, 0f, 0f
        };

        // GL reads this memory directly, so it must be a direct buffer in native byte order; 228
        // floats × 4 gives 912 bytes.
        vertexBuffer = ByteBuffer.allocateDirect(vertexData.length * BYTES_PER_FLOAT).order(ByteOrder.nativeOrder())
                .asFloatBuffer();

        // put leaves the position at 228, so the position is set back to 0 or 3 before each
        // attribute pointer is given.
        vertexBuffer.put(vertexData);
    }

    /**
     * Moves mode from 0 to 1 to 2 to 3, and from any other value back to 0, and marks the matrices
     * for rebuilding.
     */
    public void cycleMode(GlHelper helper) {
        needsUpdate = true;
        if (mode == 0)
            mode = 1;
        else if (mode == 1)
            mode = 2;
        else if (mode == 2)
            mode = 3;
        else
            mode = 0;
    }

    @Override
    public void onDrawFrame(GL10 glUnused) {
        // Clears to fully transparent black on every frame, replacing the white colour set in
        // onSurfaceCreated.
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);

        // Clear the rendering surface.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        // The pointers are set again on each frame because they are taken from the buffer's
        // current position, which this method resets.
        bindVertexAttributes();
        // Setting the flag here means the matrix block below runs on every frame.
        needsUpdate = true;
        if (needsUpdate) {
            Matrix.setIdentityM(modelMatrix, 0);
            // The model matrix is rebuilt from identity each time, so angle is absolute rather
            // than added to the last frame.
            Matrix.rotateM(modelMatrix, 0, angle, 0f, 0f, 1.0f);

            float[] scratch = new float[16];

            // Rotation from the orientation quaternion (w, x, y, z), angle in degrees.
            final float[] q = orientation;
            // A quaternion with no vector part, such as the default {1, 0, 0, 0}, maps to the
            // identity rotation.
            if (q[1] == 0f && q[2] == 0f && q[3] == 0f) {
                Matrix.setIdentityM(rotationMatrix, 0);
            } else {
                // The rotation angle is 2·acos(w) in degrees about the axis (x, y, z); for w =
                // 0.7071, acos gives 0.785 rad, so the angle is 90°.
                Matrix.setRotateM(rotationMatrix, 0, (float) (2 * Math.acos(q[0]) * 180 / Math.PI),
                        q[1], q[2], q[3]);
            }

            // Projection times rotation times model. The result is stored in mvpMatrix, which is
            // the matrix uploaded as u_Matrix below.
            Matrix.multiplyMM(scratch, 0, rotationMatrix, 0, modelMatrix, 0);
            // In this order the angle rotation is applied first, then the orientation, then
            // projectionMatrix, which already includes the offset from onSurfaceChanged.
            Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, scratch, 0);
        }
        // One matrix is sent without transposing, since android.opengl.Matrix already stores
        // matrices column-major as GL expects.
        GLES20.glUniformMatrix4fv(mvpMatrixHandle, 1, false, mvpMatrix, 0);

        // Each fan draws the four outline points of one depth layer, starting at vertex 4 and then
        // at vertex 8.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 4, 4);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 8, 4);

        // The ten vertices 20–29 alternate between the two depths, so the strip joins the two
        // layers into side walls.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 20, 10);

        // Each GL_LINES call draws one segment between a pair of black vertices that join matching
        // points of the two layers.
        GLES20.glDrawArrays(GLES20.GL_LINES, 12, 2);
        GLES20.glDrawArrays(GLES20.GL_LINES, 14, 2);
        GLES20.glDrawArrays(GLES20.GL_LINES, 16, 2);
        GLES20.glDrawArrays(GLES20.GL_LINES, 18, 2);
        // Vertices 30–33 draw two black segments on the front layer, from each lower corner to the
        // inner point at (0, −0.1).
        GLES20.glDrawArrays(GLES20.GL_LINES, 30, 2);
        GLES20.glDrawArrays(GLES20.GL_LINES, 32, 2);
    }

    @Override
    public void onSurfaceChanged(GL10 glUnused, int width, int height) {
        // Set the OpenGL viewport to the same size as the surface.
        GLES20.glViewport(0, 0, width, height);

        // Create a new perspective projection matrix.
        final float ratio = (float) width / height;
        // After the −1 Z shift below, the mesh sits at a depth of about 1.4 to 1.5, inside the
        // near and far range of 1 to 10.
        final float near = 1.0f;
        final float far = 10.0f;

        final float fov = 65;

        MatrixHelper.perspectiveM(projectionMatrix, fov, ratio, near, far);

        Matrix.setIdentityM(modelMatrix, 0);
        // Shifts the scene 0.25 down and 1 unit away from the viewer.
        Matrix.translateM(modelMatrix, 0, 0, -0.25f, -1);

        float[] scratch = new float[16];
        Matrix.multiplyMM(scratch, 0, projectionMatrix, 0, modelMatrix, 0);
        // The shift is folded into projectionMatrix because onDrawFrame resets modelMatrix to
        // identity on every frame.
        System.arraycopy(scratch, 0, projectionMatrix, 0, scratch.length);
    }

    @Override
    public void onSurfaceCreated(GL10 glUnused, EGLConfig config) {
        // Set the background clear color to white with zero alpha.
        GLES20.glClearColor(1.0f, 1.0f, 1.0f, 0.0f);

        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        // Shader sources come from raw resources; the compile and link calls below need the GL
        // context that is current in this callback.
        final String vertexShader = ResourceReader.readRawResource(appContext, R.raw.simple_vertex_shader);

        final String fragmentShader = ResourceReader.readRawResource(appContext, R.raw.simple_fragment_shader);

        final int vertexShaderHandle = ShaderHelper.compileVertexShader(vertexShader);

        final int fragmentShaderHandle = ShaderHelper.compileFragmentShader(fragmentShader);

        program = ShaderHelper.linkProgram(vertexShaderHandle, fragmentShaderHandle);

        ShaderHelper.validateProgram(program);

        GLES20.glUseProgram(program);

        // Set program handles. These will later be used to pass in values to the program.
        mvpMatrixHandle = GLES20.glGetUniformLocation(program, "u_Matrix");

        positionHandle = GLES20.glGetAttribLocation(program, "a_Position");

        colorHandle = GLES20.glGetAttribLocation(program, "a_Color");

        vertexBuffer.position(0);
        // Position reads three floats from offset 0, with a stride of 24 bytes to skip the colour.
        GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false, 24, vertexBuffer);

        GLES20.glEnableVertexAttribArray(positionHandle);

        // Starting at float 3 makes the colour attribute read the RGB part of each vertex.
        vertexBuffer.position(3);
        GLES20.glVertexAttribPointer(colorHandle, 3, GLES20.GL_FLOAT, false, 24, vertexBuffer);

        GLES20.glEnableVertexAttribArray(colorHandle);
    }

    /**
     * Does the same binding as onSurfaceCreated, so it depends on the handles set there.
     */
    private void bindVertexAttributes() {
        vertexBuffer.position(0);
        GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false, 24, vertexBuffer);

        GLES20.glEnableVertexAttribArray(positionHandle);

        vertexBuffer.position(3);
        GLES20.glVertexAttribPointer(colorHandle, 3, GLES20.GL_FLOAT, false, 24, vertexBuffer);

        GLES20.glEnableVertexAttribArray(colorHandle);
    }
}
