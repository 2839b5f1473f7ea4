/*
 * Gives BaseFilter a filterColor function that applies three edge effects in one pass, driven by
 * three values pushed as uniforms on every draw; the defaults (0, 0.5, 0) leave the picture
 * unchanged.
 */
package com.melnetor.filter;

import android.opengl.GLES20;

/**
 * The camera's adjustment pass: contrast softens the picture away from its centre (the blur
 * button), midpoint lifts or lowers the brightness (0.5 leaves it), brightness darkens the edges
 * (the vignette button).
 */
public class AdjustFilter extends BaseFilter {
    /**
     * The softening averages the pixel, weighted 4, with its eight neighbours 4 texels away (4 + 8
     * = 12, hence /12), and is skipped at 0.01 or below; its share is 0 within 0.15 of the centre
     * and reaches uContrast at 0.5. Example: midpoint 0.7 adds 0.2 to each channel, and brightness
     * 0.4 leaves pixels within 0.3 of the centre alone and scales those 0.75 or more away by 0.6,
     * with the result clamped to 0..1.
     */
    private static final String FUNCTION =
            "uniform float uContrast;\n" +
            "uniform float uMidpoint;\n" +
            "uniform float uBrightness;\n" +
            "vec4 filterColor(vec4 color, vec2 uv) {\n" +
            "    float dist = distance(uv, vec2(0.5));\n" +
            "    vec3 rgb = color.rgb;\n" +
            "    if (uContrast > 0.01) {\n" +
            "        vec2 d = uTexelSize * 4.0;\n" +
            "        vec3 sum = rgb * 4.0;\n" +
            "        sum += texture2D(uTexture, uv + vec2(d.x, 0.0)).rgb + texture2D(uTexture, uv - vec2(d.x, 0.0)).rgb;\n" +
            "        sum += texture2D(uTexture, uv + vec2(0.0, d.y)).rgb + texture2D(uTexture, uv - vec2(0.0, d.y)).rgb;\n" +
            "        sum += texture2D(uTexture, uv + d).rgb + texture2D(uTexture, uv - d).rgb;\n" +
            "        sum += texture2D(uTexture, uv + vec2(d.x, -d.y)).rgb + texture2D(uTexture, uv + vec2(-d.x, d.y)).rgb;\n" +
            "        rgb = mix(rgb, sum / 12.0, uContrast * smoothstep(0.15, 0.5, dist));\n" +
            "    }\n" +
            "    rgb += uMidpoint - 0.5;\n" +
            "    rgb *= 1.0 - uBrightness * smoothstep(0.3, 0.75, dist);\n" +
            "    return vec4(clamp(rgb, 0.0, 1.0), color.a);\n" +
            "}\n";

    private float contrast = 0f;
    private float midpoint = 0.5f;
    private float brightness = 0f;

    public AdjustFilter() {
        super(FUNCTION);
    }

    public void setContrast(float value) {
        contrast = value;
    }

    public void setMidpoint(float value) {
        midpoint = value;
    }

    public void setBrightness(float value) {
        brightness = value;
    }

    @Override
    protected void onDrawExtras() {
        // Runs after BaseFilter.draw has made this program current; the locations are looked up
        // again on every draw.
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "uContrast"), contrast);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "uMidpoint"), midpoint);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "uBrightness"), brightness);
    }
}
