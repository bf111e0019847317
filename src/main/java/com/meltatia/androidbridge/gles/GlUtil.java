package com.meltatia.androidbridge.gles;

import android.opengl.GLES20;

public class GlUtil {

    /**
     * Throws when the last GL call left an error.
     */
    public static void checkGlError(String op) {
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            throw new RuntimeException(op + ": glError 0x" + Integer.toHexString(error));
        }
    }
}
