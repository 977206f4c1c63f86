package com.evvivan.ruc.ar.navigation;

import android.opengl.Matrix;

public class MatrixHelper {
    /** Fills m with a perspective projection (field of view in degrees). */
    public static void perspectiveM(float[] m, float fovDeg, float aspect, float near, float far) {
        Matrix.perspectiveM(m, 0, fovDeg, aspect, near, far);
    }
}
