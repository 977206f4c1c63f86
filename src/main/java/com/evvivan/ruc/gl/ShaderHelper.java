package com.evvivan.ruc.gl;

import android.opengl.GLES20;
import android.util.Log;

/**
 * Helpers for OpenGL ES 2.0 shader objects. Every call must run on a thread with a current GL
 * context. 0 is never a valid GL object ID, so it is used to signal failure.
 */
public class ShaderHelper {

	private static final String TAG = "ShaderHelper";
	
	/**
	 * Loads and compiles a vertex shader, returning the OpenGL object ID.
	 */
	public static int compileVertexShader(String shaderCode) {
	    return compileShader(GLES20.GL_VERTEX_SHADER, shaderCode);
	}
	
	/**
	 * Loads and compiles a fragment shader, returning the OpenGL object ID.
	 */
	public static int compileFragmentShader(String shaderCode) {
	    return compileShader(GLES20.GL_FRAGMENT_SHADER, shaderCode);
	}
	
	/**
	 * Compiles a shader, returning the OpenGL object ID.
	 */
	private static int compileShader(int shaderType, String shaderSource) {
		 final int shaderId = GLES20.glCreateShader(shaderType);
		
		 // If the shader was created
		 if (shaderId != 0) {
			 // Pass in the shader source.
			 GLES20.glShaderSource(shaderId, shaderSource);
			 
			 // Compile the shader
			 GLES20.glCompileShader(shaderId);
		
			 // Get the compilation status.
			 final int[] compileStatus = new int[1];
			 // Status and info log are read before any delete, because the ID is no longer usable
			 // afterwards.
			 GLES20.glGetShaderiv(shaderId, GLES20.GL_COMPILE_STATUS, compileStatus, 0);
			 
			 // Verbose logging
			 Log.v(TAG, "Results of compiling source:" + "\n" + shaderSource + "\n:"
			 			 + GLES20.glGetShaderInfoLog(shaderId));
			 
			
			 // If the compilation failed, delete the shader.
			 if (compileStatus[0] == 0) {
				 // Deleting frees the failed shader, so callers only need to check for 0.
				 GLES20.glDeleteShader(shaderId);
				 Log.w(TAG, "Compilation of shader failed.");
				 return 0;
			 }
		 } 
		 else
		 {
			 Log.w(TAG, "Could not create new shader.");
			 return 0;
		 }			
		 return shaderId;
	}
	
	/**
	 * Links a vertex shader and a fragment shader together into an OpenGL
	 * program. Returns the OpenGL program object ID, or 0 if linking failed.
	 */
	public static int linkProgram(int vertexShaderId, int fragmentShaderId)
	{
		// Create a new program object.
		final int programId = GLES20.glCreateProgram();
	
		// If the program object was created successfully, attach the shaders.
		if (programId != 0) 
		{
			// The IDs are not checked here. The caller must pass non-zero IDs from
			// compileVertexShader and compileFragmentShader.
			GLES20.glAttachShader(programId, vertexShaderId);
			GLES20.glAttachShader(programId, fragmentShaderId);
		
			// Link the two shaders together into a program.
			GLES20.glLinkProgram(programId);
		
			// Get the link status.
			final int[] linkStatus = new int[1];
			GLES20.glGetProgramiv(programId, GLES20.GL_LINK_STATUS, linkStatus, 0);
		
			// verbose loggig            
			Log.v(TAG, "Results of linking program:\n"
			      + GLES20.glGetProgramInfoLog(programId));
		
			// If the link failed, delete the program.
			if (linkStatus[0] == 0) 
			{                
				// A failed program is deleted, but the attached shaders are not. They stay owned
				// by the caller.
				GLES20.glDeleteProgram(programId);
	            Log.w(TAG, "Linking of program failed.");          
				return 0;
			}
		}
		else
		{
			Log.w(TAG, "Could not create new program");
			return 0;
		}
		
		return programId;
	}
	
	/**
	 * Validates an OpenGL program.
	 */
	public static boolean validateProgram(int programObjectId) 
	{
	    // The result depends on the GL state current at the time of the call, such as bound
	    // textures and uniforms.
	    GLES20.glValidateProgram(programObjectId);

	    final int[] validateStatus = new int[1];
	    GLES20.glGetProgramiv(programObjectId, GLES20.GL_VALIDATE_STATUS, 
	        validateStatus, 0);
	    Log.v(TAG, "Results of validating program: " + validateStatus[0]
	        + "\nLog:" + GLES20.glGetProgramInfoLog(programObjectId));
	    
	    return validateStatus[0] != 0;
	}
		
}
