/*
 * Draws a flat four-point shape with a small thickness, colored per vertex, with OpenGL ES 2.0 as
 * a GLSurfaceView renderer. The constructor packs every vertex into one interleaved
 * position-and-color buffer. onSurfaceCreated compiles the shaders and looks up their inputs, and
 * onSurfaceChanged folds a fixed translation into projectionMatrix. Each onDrawFrame then rebinds
 * the buffer and spins the shape by rotationAngle about Z. It also turns the shape by the
 * quaternion that other code writes into the public field. It then draws filled faces, side walls
 * and black edge lines from fixed index ranges of the same buffer.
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

import gl.GlHelper;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class CarArrowRenderer implements GLSurfaceView.Renderer
{
	private final Context context;
	private final FloatBuffer vertexBuffer;
	/**
	 * Degrees of spin about the Z axis, applied each frame only when a rotation sensor was
	 * reported at construction.
	 */
	public int rotationAngle;
	private final float[] modelMatrix = new float[16];
	private final float[] projectionMatrix = new float[16];
	/**
	 * Orientation as w, x, y, z, with w used as the scalar part. It is volatile because it is
	 * replaced from outside the GL thread, and the identity {1, 0, 0, 0} gives no rotation.
	 */
	public volatile float[] quaternion = { 1, 0, 0, 0 };
	private final float[] tempMatrix = new float[16];
	private final float[] mvpMatrix = new float[16];
	private boolean animating;
	private int programId;
	private int matrixUniform;
	private int positionAttrib;
	private int colorAttrib;
	/**
	 * Read once in the constructor; without it onDrawFrame skips both rotations and uploads
	 * projectionMatrix unchanged.
	 */
	private boolean hasRotationSensor;
	/**
	 * Cycled by cycleMode through 0, 1, 2, 3 and back to 0.
	 */
	private int displayMode;

	public CarArrowRenderer(final Context context, final Location carLocation)
	{
		this.context = context;
		this.hasRotationSensor = ArActivity.isSensorAvailable();

		// Each row is one vertex of six floats. Rows 4–7 and 8–11 are the faces at z -0.4 and z
		// -0.43, each in fan order tip, left, notch, right. Rows 12–19 pair matching points of
		// both faces, rows 20–29 zigzag between the faces, and rows 30–33 trace the notch at z
		// -0.4.
		float[] triangleVerticesData = {
				// X, Y, Z, R, G, B
				0.0f, 0.2f, -0.4f, 1.0f, 1.0f, 0.0f,
				-0.2f, -0.2f, -0.5f, 1.0f, 0.0f, 0.0f,
				0.0f, -0.1f, -0.4f, 1.0f, 1.0f, 0.0f,
				0.2f, -0.2f, -0.5f, 1.0f, 0.0f, 0.0f,

				0.0f, 0.2f, -0.4f, 1.0f, 1.0f, 0.0f,
				-0.2f, -0.2f, -0.4f, 1.0f, 0.0f, 0.0f,
				0.0f, -0.1f, -0.4f, 1.0f, 0.0f, 0.0f,
				0.2f, -0.2f, -0.4f, 1.0f, 0.0f, 0.0f,

				0.0f, 0.2f, -0.43f, 1.0f, 1.0f, 0.0f,
				-0.2f, -0.2f, -0.43f, 1.0f, 0.0f, 0.0f,
				0.0f, -0.1f, -0.43f, 1.0f, 0.0f, 0.0f,
				0.2f, -0.2f, -0.43f, 1.0f, 0.0f, 0.0f,

				0.0f, 0.2f, -0.4f, 0.0f, 0.0f, 0.0f,
				0.0f, 0.2f, -0.43f, 0.0f, 0.0f, 0.0f,
				-0.2f, -0.2f, -0.4f, 0.0f, 0.0f, 0.0f,
				-0.2f, -0.2f, -0.43f, 0.0f, 0.0f, 0.0f,
				0.0f, -0.1f, -0.4f, 0.0f, 0.0f, 0.0f,
				0.0f, -0.1f, -0.43f, 0.0f, 0.0f, 0.0f,
				0.2f, -0.2f, -0.4f, 0.0f, 0.0f, 0.0f,
				0.2f, -0.2f, -0.43f, 0.0f, 0.0f, 0.0f,

				-0.2f, -0.2f, -0.43f, 1.0f, 0.0f, 0.0f,
				-0.2f, -0.2f, -0.4f, 1.0f, 0.0f, 0.0f,
				0.0f, -0.1f, -0.43f, 1.0f, 0.0f, 0.0f,
				0.0f, -0.1f, -0.4f, 1.0f, 0.0f, 0.0f,
				0.2f, -0.2f, -0.43f, 1.0f, 0.0f, 0.0f,
				0.2f, -0.2f, -0.4f, 1.0f, 0.0f, 0.0f,
				0.0f, 0.2f, -0.43f, 1.0f, 1.0f, 0.0f,
				0.0f, 0.2f, -0.4f, 1.0f, 1.0f, 0.0f,
				-0.2f, -0.2f, -0.43f, 1.0f, 0.0f, 0.0f,
				-0.2f, -0.2f, -0.4f, 1.0f, 0.0f, 0.0f,

				-0.2f, -0.2f, -0.4f, 0.0f, 0.0f, 0.0f,
				0.0f, -0.1f, -0.4f, 0.0f, 0.0f, 0.0f,
				0.0f, -0.1f, -0.4f, 0.0f, 0.0f, 0.0f,
				0.2f, -0.2f, -0.4f, 0.0f, 0.0f, 0.0f,
				-0.2f, -0.2f, -0.43f, 0.0f, 0.0f, 0.0f,
				0.0f, -0.1f, -0.43f, 0.0f, 0.0f, 0.0f,
				0.0f, -0.1f, -0.43f, 0.0f, 0.0f, 0.0f,
				0.2f, -0.2f, -0.43f, 0.0f, 0.0f, 0.0f
		};

		// Four bytes per float: 38 vertices times 6 floats is 228 floats, or 912 bytes.
		// glVertexAttribPointer reads from client memory, so it needs a direct buffer in native
		// byte order.
		vertexBuffer = ByteBuffer.allocateDirect(triangleVerticesData.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();

		// put leaves the buffer position at its end, so every attribute binding first sets the
		// position explicitly.
		vertexBuffer.put(triangleVerticesData);
	}

	/**
	 * Each call advances displayMode one step, wrapping after 3, and sets animating.
	 */
	public void cycleMode(final GlHelper g)
	{
		animating = true;
		if(displayMode == 0)
		{
			displayMode = 1;
		}
		else if(displayMode == 1)
		{
			displayMode = 2;
		}
		else if(displayMode == 2)
		{
			displayMode = 3;
		}
		else
		{
			displayMode = 0;
		}
	}

	@Override
	public void onDrawFrame(final GL10 glUnused)
	{
		// Transparent black, so only the drawn shape covers whatever lies behind the surface.
		GLES20.glClearColor(0f, 0f, 0f, 0f);
		// Clear the rendering surface.
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

		// Rebinding resets both attribute pointers to their offsets in the shared buffer before
		// any draw.
		bindVertexAttributes();

		// Without the rotation sensor the projection matrix is uploaded as it is.
		System.arraycopy(projectionMatrix, 0, mvpMatrix, 0, mvpMatrix.length);
		animating = true;
		if(animating)
		{
			Matrix.setIdentityM(modelMatrix, 0);

			if(hasRotationSensor)
			{
				Matrix.rotateM(modelMatrix, 0, rotationAngle, 0.0f, 0.0f, 1.0f);

				// Reading the volatile field once keeps all four components from the same array,
				// even if the field is replaced during this frame.
				final float[] q = quaternion;
				float[] result = new float[16];

				// Rotate by the device orientation quaternion (angle in degrees around its vector part)
				if(q[1] == 0f && q[2] == 0f && q[3] == 0f)
				{
					Matrix.setIdentityM(tempMatrix, 0);
				}
				else
				{
					// The angle is 2·acos(w) radians converted to degrees. For w = 0.7071, acos
					// gives π/4, so the angle is π/2, or 90 degrees, about the axis (x, y, z). The
					// identity branch above avoids using a zero axis, which has no direction.
					Matrix.setRotateM(tempMatrix, 0, (float) ((2 * Math.acos(q[0]) * 180) / Math.PI), q[1], q[2], q[3]);
				}
				// result = orientation × spin, so a vertex is spun about Z first and turned by the
				// orientation second. projectionMatrix then adds the fixed translation and the
				// perspective.
				Matrix.multiplyMM(result, 0, tempMatrix, 0, modelMatrix, 0);
				android.opengl.Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, result, 0);
			}
		}

		// Pass in the combined matrix.
		GLES20.glUniformMatrix4fv(matrixUniform, 1, false, mvpMatrix, 0);

		// Indices 4–7 and 8–11 drawn as fans from the tip give two triangles each, tip-left-notch
		// and tip-notch-right, forming the shape on each face.
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 4, 4);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 8, 4);
		// Ten vertices alternating between the two faces close the sides as eight triangles.
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 20, 10);

		// Black edges: each pair joins a point on one face to the same point on the other.
		GLES20.glDrawArrays(GLES20.GL_LINES, 12, 2);
		GLES20.glDrawArrays(GLES20.GL_LINES, 14, 2);
		GLES20.glDrawArrays(GLES20.GL_LINES, 16, 2);
		GLES20.glDrawArrays(GLES20.GL_LINES, 18, 2);
		// These two black lines trace the notch outline on the z -0.4 face.
		GLES20.glDrawArrays(GLES20.GL_LINES, 30, 2);
		GLES20.glDrawArrays(GLES20.GL_LINES, 32, 2);
	}

	@Override
	public void onSurfaceChanged(final GL10 glUnused, final int width, final int height)
	{
		// Set the OpenGL viewport to the same size as the surface.
		GLES20.glViewport(0, 0, width, height);

		// Create a new perspective projection matrix. The height will stay the same
		// while the width will vary as per aspect ratio.
		final float ratio = (float) width / height;
		final float near = 1.0f;
		final float far = 10.0f;

		// This uses a 65-degree field of view; a 1080 by 1920 surface, for example, gives a ratio
		// of 0.5625. With the shape moved to z -1 and its vertices at -0.4 to -0.43, it lies at
		// depth 1.4 to 1.43, inside the 1 to 10 clipping range.
		MatrixHelper.perspectiveM(projectionMatrix, 65.0f, ratio, near, far);

		Matrix.setIdentityM(modelMatrix, 0);
		// Moves the shape 0.25 down and 1 unit away from the viewer, after any rotation applied in
		// onDrawFrame.
		Matrix.translateM(modelMatrix, 0, 0.0f, -0.25f, -1f);

		float[] result = new float[16];

		// modelMatrix already has all the translations built in. We can use
		// it to calculate a projection * view * model matrix
		Matrix.multiplyMM(result, 0, projectionMatrix, 0, modelMatrix, 0);
		// From here on projectionMatrix holds projection × translation, and onDrawFrame multiplies
		// the per-frame rotations on its right.
		System.arraycopy(result, 0, projectionMatrix, 0, result.length);

	}

	@Override
	public void onSurfaceCreated(final GL10 glUnused, final EGLConfig config)
	{
		// Clear to white with zero alpha.
		GLES20.glClearColor(1.0f, 1.0f, 1.0f, 0.0f);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

		// Shader sources come from raw resources, and their uniform and attribute names must match
		// the lookups below.
		final String vertexShader = ResourceReader.readRawResource(context, R.raw.simple_vertex_shader);
		final String fragmentShader = ResourceReader.readRawResource(context, R.raw.simple_fragment_shader);

		final int vertexShaderHandle = ShaderHelper.compileVertexShader(vertexShader);
		final int fragmentShaderHandle = ShaderHelper.compileFragmentShader(fragmentShader);

		programId = ShaderHelper.linkProgram(vertexShaderHandle, fragmentShaderHandle);

		ShaderHelper.validateProgram(programId);

		// The program stays bound; onDrawFrame uploads the uniform and draws without binding it
		// again.
		GLES20.glUseProgram(programId);

		matrixUniform = GLES20.glGetUniformLocation(programId, "u_Matrix");
		positionAttrib = GLES20.glGetAttribLocation(programId, "a_Position");
		colorAttrib = GLES20.glGetAttribLocation(programId, "a_Color");

		((Buffer) vertexBuffer).position(0);
		// Stride 24 is six floats of four bytes. Position is floats 0–2 of each vertex, and color,
		// read from buffer position 3, is floats 3–5.
		GLES20.glVertexAttribPointer(positionAttrib, 3, GLES20.GL_FLOAT, false, 24, vertexBuffer);

		GLES20.glEnableVertexAttribArray(positionAttrib);

		((Buffer) vertexBuffer).position(3);

		GLES20.glVertexAttribPointer(colorAttrib, 3, GLES20.GL_FLOAT, false, 24, vertexBuffer);

		GLES20.glEnableVertexAttribArray(colorAttrib);
	}

	/**
	 * This links up the vertex attributes to the buffer data values
	 */
	private void bindVertexAttributes()
	{
		((Buffer) vertexBuffer).position(0);
		GLES20.glVertexAttribPointer(positionAttrib, 3, GLES20.GL_FLOAT, false, 24, vertexBuffer);

		GLES20.glEnableVertexAttribArray(positionAttrib);

		((Buffer) vertexBuffer).position(3);

		GLES20.glVertexAttribPointer(colorAttrib, 3, GLES20.GL_FLOAT, false, 24, vertexBuffer);

		GLES20.glEnableVertexAttribArray(colorAttrib);
	}

}
