/*
 * Every filter becomes a RotateFilter pass over its shader; when params are missing, all eight
 * uniforms stay at zero.
 */
package com.melnetor.filter;

/**
 * Builds the GL pass of a filter from its shader source, with its default parameters.
 */
public class FilterFactory {

    public static BaseFilter create(Filter filter) {
        RotateFilter pass = new RotateFilter(filter.getShaderSource());
        pass.setParams(filter.getParams());
        return pass;
    }
}
