#version 330

#moj_import <minecraft:dynamictransforms.glsl>
#moj_import <minecraft:projection.glsl>

in vec3 Position;
in vec4 Color;
// Shape-local coordinates in pixels.
in vec2 UV0;
// Width and height (for capsules: length and thickness) in sixteenths of a pixel.
in ivec2 UV1;
// Corner radius in sixteenths of a pixel, and the shape mode.
in ivec2 UV2;

out vec4 vertexColor;
out vec2 localPosition;
flat out vec2 shapeSize;
flat out float shapeRadius;
flat out int shapeMode;

void main() {
    gl_Position = ProjMat * ModelViewMat * vec4(Position, 1.0);
    vertexColor = Color;
    localPosition = UV0;
    shapeSize = vec2(UV1) / 16.0;
    shapeRadius = float(UV2.x) / 16.0;
    shapeMode = UV2.y;
}
