vec4 filterColor(vec4 color, vec2 uv) {
    return vec4(clamp(color.rgb * vec3(0.88, 1.0, 1.12) + vec3(0.0, 0.01, 0.03), 0.0, 1.0), color.a);
}
