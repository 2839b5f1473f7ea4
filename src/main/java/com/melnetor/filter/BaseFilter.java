/*
 * Wraps a fragment snippet into a complete shader program and draws one full-screen quad with it.
 * Callers set the input texture, params, blend, matrix and crop rectangle. Then draw() on the GL
 * thread builds the program if needed, pushes every common uniform, lets a subclass add its own
 * through onDrawExtras, and draws. start() and stop() drive the uTime clock, and recycle() deletes
 * the program so the next draw builds it again.
 */
package com.melnetor.filter;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.os.SystemClock;

import com.melnetor.gles.GlTexture;
import com.melnetor.gles.ShaderUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * One GLES20 pass: draws the input texture over the whole viewport through a fragment function
 * vec4 filterColor(vec4 color, vec2 uv), mixed with the source by the blend level. The function
 * sees uParams[8], uSubFilter, uTime (seconds since start), uRotation, uAspect, uFaceRect and
 * uTexelSize. The program is built on first use, on the GL thread.
 */
public class BaseFilter {
    static final String VERTEX_SHADER =
            "attribute vec4 aPosition;\n" +
            "attribute vec2 aTexCoord;\n" +
            "uniform mat4 uMatrix;\n" +
            "varying vec2 vTexCoord;\n" +
            "void main() {\n" +
            "    gl_Position = uMatrix * aPosition;\n" +
            "    vTexCoord = aTexCoord;\n" +
            "}\n";
    static final String FRAGMENT_HEADER =
            "precision mediump float;\n" +
            "varying vec2 vTexCoord;\n" +
            "uniform sampler2D uTexture;\n" +
            "uniform float uBlend;\n" +
            "uniform float uParams[8];\n" +
            "uniform float uSubFilter;\n" +
            "uniform float uTime;\n" +
            "uniform float uRotation;\n" +
            "uniform float uAspect;\n" +
            "uniform vec4 uFaceRect;\n" +
            "uniform vec2 uTexelSize;\n";
    /**
     * uBlend 0 shows the source unchanged, 1 shows the full filter result, and 0.5 gives the
     * halfway mix.
     */
    static final String FRAGMENT_MAIN =
            "void main() {\n" +
            "    vec4 src = texture2D(uTexture, vTexCoord);\n" +
            "    gl_FragColor = mix(src, filterColor(src, vTexCoord), uBlend);\n" +
            "}\n";

    /**
     * Four clip-space corners drawn as a triangle strip; TEX_COORDS matches them, so (-1,-1)
     * samples texture (0,0) and (1,1) samples (1,1).
     */
    private static final float[] VERTICES = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    private static final float[] TEX_COORDS = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};

    private final String function;
    protected int program = 0;
    protected GlTexture inputTexture = null;
    protected float blendLevel = 1f;
    protected float[] params = new float[8];
    protected int subFilter = 0;
    protected float rotation = 0f;
    protected float aspect = 1f;
    protected RectF cropRect = null;
    /**
     * Column-major 4x4 sent as uMatrix; identity until setMatrix is called.
     */
    protected final float[] matrix = new float[16];
    protected FloatBuffer vertexBuffer;
    protected FloatBuffer texCoordBuffer;
    /**
     * 0 means the clock was never started; a non-zero stopTime freezes uTime.
     */
    private long startTime = 0;
    private long stopTime = 0;

    public BaseFilter(String filterFunction) {
        function = filterFunction;
        android.opengl.Matrix.setIdentityM(matrix, 0);
        vertexBuffer = toBuffer(VERTICES);
        texCoordBuffer = toBuffer(TEX_COORDS);
    }

    protected static FloatBuffer toBuffer(float[] values) {
        // Direct buffer in native byte order with 4 bytes per float, rewound so GL reads from the
        // first value.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    protected String getFragmentShader() {
        return FRAGMENT_HEADER + function + FRAGMENT_MAIN;
    }

    public void prepare() {
        if (program == 0) {
            // Builds only while program is 0; draw() calls this first, so it needs a current GL
            // context.
            program = ShaderUtil.createProgram(VERTEX_SHADER, getFragmentShader());
        }
    }

    public void start() {
        startTime = SystemClock.uptimeMillis();
        stopTime = 0;
    }

    public void stop() {
        stopTime = SystemClock.uptimeMillis();
    }

    public void setSubFilter(int id) {
        subFilter = id;
    }

    public void setInputTexture(GlTexture texture) {
        inputTexture = texture;
    }

    /** A 2D transform of the quad in clip space (rotation, mirror). */
    public void setMatrix(Matrix m) {
        // Copies the 3x3 affine part into column-major slots, row 0 into 0, 4 and 12 and row 1
        // into 1, 5 and 13, and drops the perspective values. Example: a horizontal mirror (scale
        // x -1) sets matrix[0] to -1.
        float[] v = new float[9];
        m.getValues(v);
        android.opengl.Matrix.setIdentityM(matrix, 0);
        matrix[0] = v[Matrix.MSCALE_X];
        matrix[4] = v[Matrix.MSKEW_X];
        matrix[12] = v[Matrix.MTRANS_X];
        matrix[1] = v[Matrix.MSKEW_Y];
        matrix[5] = v[Matrix.MSCALE_Y];
        matrix[13] = v[Matrix.MTRANS_Y];
    }

    public void setBlendLevel(float level) {
        blendLevel = level;
    }

    /** The face region (0..1) the filter may treat apart; null for the whole picture. */
    public void setCropRect(RectF rect) {
        cropRect = rect == null ? null : new RectF(rect);
    }

    public void setParams(float[] values) {
        // There are always eight values: a shorter array is padded with zeros, a longer one is cut
        // at eight, and null gives all zeros; the caller's array is never kept.
        params = new float[8];
        if (values != null) {
            System.arraycopy(values, 0, params, 0, Math.min(8, values.length));
        }
    }

    public float[] getParams() {
        // Returns a copy, so callers cannot change the values sent to the shader.
        return params.clone();
    }

    /** Binds the textures and uniforms of a subclass; the input texture is unit 0. */
    protected void onDrawExtras() {
    }

    public void draw() {
        prepare();
        // Nothing is drawn while the program could not be built or no input texture is set.
        if (program == 0 || inputTexture == null) {
            return;
        }
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, inputTexture.getId());
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uTexture"), 0);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uMatrix"), 1, false, matrix, 0);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "uBlend"), blendLevel);
        GLES20.glUniform1fv(GLES20.glGetUniformLocation(program, "uParams"), 8, params, 0);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "uSubFilter"), subFilter);
        // Example: start() at 1000 ms and stop() at 3500 ms hold uTime at 2.5 until start() is
        // called again.
        long now = stopTime != 0 ? stopTime : SystemClock.uptimeMillis();
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "uTime"), startTime == 0 ? 0f : (now - startTime) / 1000f);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "uRotation"), (float) Math.toRadians(rotation));
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "uAspect"), aspect);
        RectF face = cropRect == null ? new RectF(0f, 0f, 1f, 1f) : cropRect;
        GLES20.glUniform4f(GLES20.glGetUniformLocation(program, "uFaceRect"), face.left, face.top, face.right, face.bottom);
        // Clamped to 1 so that an unsized texture cannot cause a divide by zero; a 720-wide
        // texture gives a texel width of 1/720.
        int w = Math.max(1, inputTexture.getWidth());
        int h = Math.max(1, inputTexture.getHeight());
        GLES20.glUniform2f(GLES20.glGetUniformLocation(program, "uTexelSize"), 1f / w, 1f / h);
        // Runs after the common uniforms while the program is current, so a subclass may also
        // override them.
        onDrawExtras();

        int position = GLES20.glGetAttribLocation(program, "aPosition");
        int texCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(texCoord);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(texCoord);
    }

    public void recycle() {
        if (program != 0) {
            // Must run on the GL thread with the context that built the program; the filter stays
            // usable because prepare() rebuilds it.
            GLES20.glDeleteProgram(program);
            program = 0;
        }
        inputTexture = null;
    }
}
