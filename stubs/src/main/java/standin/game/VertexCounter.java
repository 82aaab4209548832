// Part of the stand-in game: a vertex consumer that only counts the vertices written to it.
package standin.game;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import org.joml.Matrix3x2fc;

public final class VertexCounter implements VertexConsumer {
    private int vertices;

    public int vertices() {
        return vertices;
    }

    @Override
    public VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z) {
        vertices++;
        return this;
    }

    @Override
    public VertexConsumer addVertexWith2DPose(Matrix3x2fc pose, float x, float y) {
        vertices++;
        return this;
    }

    /**
     * Colour and UV values are dropped here, unlike a real BufferBuilder, which writes them into
     * the vertex data; only the addVertex calls are counted.
     */
    @Override
    public VertexConsumer setColor(int color) {
        return this;
    }

    @Override
    public VertexConsumer setUv(float u, float v) {
        return this;
    }

    @Override
    public VertexConsumer setUv1(int u, int v) {
        return this;
    }

    @Override
    public VertexConsumer setUv2(int u, int v) {
        return this;
    }
}
