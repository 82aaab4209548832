#version 330

#moj_import <minecraft:dynamictransforms.glsl>
#moj_import <minecraft:projection.glsl>

in vec3 Position;
in vec4 Color;
// Screen position normalised to 0..1.
in vec2 UV0;
in ivec2 UV1;
// Time in 1/128 s, wrapping every 120 s.
in ivec2 UV2;

out vec4 vertexColor;
out vec2 screenPosition;
flat out float time;

void main() {
    gl_Position = ProjMat * ModelViewMat * vec4(Position, 1.0);
    vertexColor = Color;
    screenPosition = UV0;
    time = float(UV2.x) / 128.0;
}
