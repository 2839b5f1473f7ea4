/*
 * setRotation only writes the inherited rotation and aspect fields, the scale argument going into
 * aspect; nothing changes until the next draw.
 */
package com.melnetor.filter;

/**
 * A filter pass that knows how the picture stands: the rotation (degrees) and the aspect of the
 * upright picture reach the shader as uRotation and uAspect, so direction-bound effects (light
 * streaks, vignettes) stay upright.
 */
public class RotateFilter extends BaseFilter {

    public RotateFilter(String filterFunction) {
        super(filterFunction);
    }

    public void setRotation(int degrees, float scale) {
        rotation = degrees;
        aspect = scale;
    }
}
