vec4 filterColor(vec4 color, vec2 uv) {
    float y = dot(color.rgb, vec3(0.299, 0.587, 0.114));
    vec3 grey = mix(color.rgb, vec3(y), 0.6);
    return vec4(grey * 0.8 + 0.18, color.a);
}
