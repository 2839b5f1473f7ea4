/*
 * Compiles and links GLSL programs, drains the GL error queue into the log, and copies the bound
 * frame buffer into bitmaps and JPEG files. glReadPixelsToFile chains glReadPixelsToBitmap and
 * compressBitmapToJpeg. Every GL call needs a current context and reads whatever frame buffer is
 * bound at the time.
 */
package com.melnetor.gles;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Shader building and read-back helpers for the current GL context.
 */
public class ShaderUtil {
    private static final String TAG = "ShaderUtil";

    /**
     * Returns the shader id, or 0 after logging the compile log and deleting the shader. GL never
     * uses 0 for an object, so callers test for it.
     */
    public static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            Log.e(TAG, "shader: " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    /** Links a program from the two sources; 0 when a stage does not compile or link. */
    public static int createProgram(String vertexSource, String fragmentSource) {
        int vertex = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragment = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        if (vertex == 0 || fragment == 0) {
            return 0;
        }
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertex);
        GLES20.glAttachShader(program, fragment);
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        // The shaders stay attached to the linked program, so deleting them here only frees them
        // once the program is deleted too.
        GLES20.glDeleteShader(vertex);
        GLES20.glDeleteShader(fragment);
        if (status[0] == 0) {
            Log.e(TAG, "program: " + GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            return 0;
        }
        return program;
    }

    public static void checkGlError(String op) {
        int error;
        // GL can hold several error flags at once; reading until GL_NO_ERROR leaves none behind
        // for the next check.
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            Log.e(TAG, op + ": glError " + error);
        }
    }

    /** Reads the bound frame buffer, from its origin, into the bitmap (ARGB_8888). */
    public static void glReadPixelsToBitmap(Bitmap bmp) {
        // Four bytes per RGBA pixel, so a 1080 x 1920 bitmap needs 8,294,400 bytes. glReadPixels
        // writes into a direct buffer.
        ByteBuffer buffer = ByteBuffer.allocateDirect(bmp.getWidth() * bmp.getHeight() * 4).order(ByteOrder.nativeOrder());
        GLES20.glReadPixels(0, 0, bmp.getWidth(), bmp.getHeight(), GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
        buffer.rewind();
        bmp.copyPixelsFromBuffer(buffer);
    }

    /**
     * Reads w x h pixels of the bound frame buffer into shareBmp (or a new bitmap) and writes them
     * as a JPEG. Returns the bytes written, or -1 on failure.
     */
    public static long glReadPixelsToFile(Bitmap shareBmp, int w, int h, String path) {
        Bitmap bmp = shareBmp;
        // The shared bitmap is reused only when it is mutable and exactly w x h. Otherwise a
        // temporary ARGB_8888 bitmap is made and recycled after writing.
        if (bmp == null || bmp.getWidth() != w || bmp.getHeight() != h || !bmp.isMutable()) {
            bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        }
        glReadPixelsToBitmap(bmp);
        boolean ok = compressBitmapToJpeg(bmp, path);
        if (bmp != shareBmp) {
            bmp.recycle();
        }
        return ok ? new File(path).length() : -1;
    }

    public static boolean compressBitmapToJpeg(Bitmap bmp, String path) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            // Quality is 95 of 100. A false result here becomes -1 in glReadPixelsToFile.
            return bmp.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            Log.e(TAG, "write " + path, e);
            return false;
        } finally {
            if (out != null) {
                try { out.close(); } catch (IOException e) { }
            }
        }
    }
}
