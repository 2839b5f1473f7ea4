// uParams[0]: speed of the bands, uParams[1]: their strength.
vec4 filterColor(vec4 color, vec2 uv) {
    vec2 p = uv - 0.5;
    float c = cos(uRotation);
    float s = sin(uRotation);
    vec2 q = vec2(c * p.x - s * p.y, s * p.x + c * p.y) + 0.5;
    float t = uTime * uParams[0];
    float band = sin(q.x * 6.0 + t) * 0.5 + 0.5;
    float glow = smoothstep(0.6, 0.0, abs(q.y - 0.25 - 0.08 * sin(q.x * 4.0 - t))) * band;
    vec3 aurora = mix(vec3(0.1, 0.9, 0.5), vec3(0.5, 0.2, 0.9), q.x);
    return vec4(clamp(color.rgb + aurora * glow * uParams[1], 0.0, 1.0), color.a);
}
