vec4 filterColor(vec4 color, vec2 uv) {
    float y = dot(color.rgb, vec3(0.299, 0.587, 0.114));
    return vec4(vec3(y), color.a);
}
