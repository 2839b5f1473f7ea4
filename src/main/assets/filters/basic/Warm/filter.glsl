vec4 filterColor(vec4 color, vec2 uv) {
    return vec4(clamp(color.rgb * vec3(1.10, 1.02, 0.85) + vec3(0.03, 0.01, 0.0), 0.0, 1.0), color.a);
}
