vec4 filterColor(vec4 color, vec2 uv) {
    float y = dot(color.rgb, vec3(0.299, 0.587, 0.114));
    vec3 sepia = vec3(y * 1.07, y * 0.87, y * 0.68);
    sepia = (sepia - 0.5) * 1.15 + 0.5;
    return vec4(clamp(mix(color.rgb, sepia, 0.85), 0.0, 1.0), color.a);
}
