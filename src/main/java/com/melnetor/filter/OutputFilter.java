/*
 * Uses the copy shader unchanged; its only difference from a plain copy is the negated matrix
 * entry set in the constructor.
 */
package com.melnetor.filter;

/**
 * Draws a texture to the screen: the off-screen passes keep the picture's first row at texture
 * row 0, so the screen pass flips it upright.
 */
public class OutputFilter extends BaseFilter {

    public OutputFilter() {
        super(FilterManager.getCopyShader());
        matrix[5] = -1f;
    }
}
