#version 330

#moj_import <minecraft:dynamictransforms.glsl>

in vec4 vertexColor;
in vec2 localPosition;
flat in vec2 shapeSize;
flat in float shapeRadius;
flat in int shapeMode;

out vec4 fragColor;

// Signed distances: negative inside, positive outside, in local pixels.
float roundedBox(vec2 p, vec2 halfSize, float radius) {
    vec2 q = abs(p) - halfSize + radius;
    return length(max(q, 0.0)) + min(max(q.x, q.y), 0.0) - radius;
}

// Local x runs along the line from 0 to its length; local y runs across it around 0.
float capsule(vec2 p, float lineLength, float radius) {
    p.x -= clamp(p.x, 0.0, lineLength);
    return length(p) - radius;
}

float diamond(vec2 p, vec2 halfSize) {
    vec2 q = abs(p);
    return (q.x * halfSize.y + q.y * halfSize.x - halfSize.x * halfSize.y) / length(halfSize);
}

float ellipse(vec2 p, vec2 halfSize) {
    return (length(p / halfSize) - 1.0) * min(halfSize.x, halfSize.y);
}

// Apex at the top centre, base along the bottom edge.
float triangle(vec2 p, vec2 halfSize) {
    vec2 apex = vec2(0.0, -halfSize.y);
    vec2 right = normalize(vec2(2.0 * halfSize.y, -halfSize.x));
    vec2 left = normalize(vec2(-2.0 * halfSize.y, -halfSize.x));
    return max(p.y - halfSize.y, max(dot(p - apex, right), dot(p - apex, left)));
}

void main() {
    vec2 halfSize = shapeSize * 0.5;
    vec2 centered = localPosition - halfSize;
    float distance;
    if (shapeMode == 2) {
        distance = capsule(localPosition, shapeSize.x, shapeRadius);
    } else if (shapeMode == 3) {
        distance = diamond(centered, halfSize);
    } else if (shapeMode == 4) {
        distance = ellipse(centered, halfSize);
    } else if (shapeMode == 5) {
        distance = triangle(centered, halfSize);
    } else {
        distance = roundedBox(centered, halfSize, min(shapeRadius, min(halfSize.x, halfSize.y)));
    }
    // A one-pixel anti-aliased edge, whatever the GUI scale.
    float edge = max(fwidth(distance), 0.0001);
    float coverage = clamp(0.5 - distance / edge, 0.0, 1.0);
    vec4 color = vec4(vertexColor.rgb, vertexColor.a * coverage) * ColorModulator;
    if (color.a <= 0.0) {
        discard;
    }
    fragColor = color;
}
