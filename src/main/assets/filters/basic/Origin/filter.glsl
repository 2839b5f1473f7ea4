vec4 filterColor(vec4 color, vec2 uv) {
    return color;
}
