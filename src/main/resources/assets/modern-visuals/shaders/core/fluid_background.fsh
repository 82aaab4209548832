#version 330

#moj_import <minecraft:dynamictransforms.glsl>

in vec4 vertexColor;
in vec2 screenPosition;
flat in float time;

out vec4 fragColor;

void main() {
    // Slow waves and a drifting centre mix into a soft colour field.
    vec2 uv = screenPosition;
    vec2 center = vec2(0.5 + 0.3 * sin(time * 0.11), 0.5 + 0.3 * cos(time * 0.09));
    float waves = sin(uv.x * 3.1 + time * 0.21) + sin(uv.y * 2.3 - time * 0.17) + sin((uv.x + uv.y) * 1.7 + time * 0.13);
    float ripple = sin(length(uv - center) * 5.0 - time * 0.3);
    vec3 field = 0.5 + 0.5 * cos(vec3(0.0, 2.1, 4.2) + (waves + ripple) * 0.6);
    fragColor = vec4(mix(vec3(1.0), field, 0.35) * vertexColor.rgb, vertexColor.a) * ColorModulator;
}
