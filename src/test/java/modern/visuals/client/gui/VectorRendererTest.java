/*
 * Checks VectorRenderer, which queues shapes and on flush adds them to a GuiRenderState as
 * elements. Each shape's size and radius are packed into per-vertex UV1 and UV2 values in
 * sixteenths of a pixel. flushed() drains the queue and replays every element into a recording
 * VertexConsumer, so the tests read those packed values directly, along with the element bounds.
 */
package modern.visuals.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.render.state.GuiRenderState;
import net.minecraft.client.renderer.state.gui.GuiElementRenderState;

import org.joml.Matrix3x2fc;
import org.junit.jupiter.api.Test;

class VectorRendererTest {
    private final GuiRenderState state = new GuiRenderState();
    /**
     * The renderer writes through this 640 × 360 extractor into state, where the tests look for
     * the elements.
     */
    private final VectorRenderer vector = new VectorRenderer(new GuiGraphicsExtractor(state, 640, 360));

    /** The UV1 and UV2 of each vertex the queued elements write, as {u1, v1, u2, v2}. */
    private List<int[]> flushed() {
        // Shapes stay queued until flush, so the elements list is only complete after this call.
        vector.flush();
        List<int[]> attributes = new ArrayList<>();
        for (GuiElementRenderState element : state.elements()) {
            element.buildVertices(new VertexConsumer() {
                private int[] current;

                @Override
                public VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z) {
                    return this;
                }

                @Override
                public VertexConsumer addVertexWith2DPose(Matrix3x2fc pose, float x, float y) {
                    // Each vertex starts with addVertexWith2DPose, so a new record opens here and
                    // the following setUv1 and setUv2 calls fill it.
                    current = new int[4];
                    attributes.add(current);
                    return this;
                }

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
                    current[0] = u;
                    current[1] = v;
                    return this;
                }

                @Override
                public VertexConsumer setUv2(int u, int v) {
                    current[2] = u;
                    current[3] = v;
                    return this;
                }
            });
        }
        return attributes;
    }

    @Test
    void radiusIsClampedToHalfTheShorterSideAndSizesArePackedInSixteenths() {
        // Half of the 20-high side is 10, so the radius of 12 is clamped to 10 and packed as 160;
        // width 58 packs as 928 and height 20 as 320.
        vector.roundedRect(10, 10, 58, 20, 12, 0xFFFFFFFF);
        int[] vertex = flushed().get(0);
        assertEquals(58 * 16, vertex[0]);
        assertEquals(20 * 16, vertex[1]);
        assertEquals(10 * 16, vertex[2]);
        assertEquals(1, vertex[3]);
    }

    @Test
    void packedSizesStopAtTheShortLimit() {
        // 3000 × 16 = 48000 exceeds 32767 and is capped, and the negative radius becomes 0.
        vector.roundedRect(0, 0, 3000, 1, -4, 0xFFFFFFFF);
        int[] vertex = flushed().get(0);
        assertEquals(Short.MAX_VALUE, vertex[0]);
        assertEquals(0, vertex[2]);
    }

    @Test
    void transparentAndEmptyShapesQueueNothing() {
        // A fully transparent colour, a zero width and a negative circle radius each drop their
        // shape, and flush then adds no element.
        vector.roundedRect(0, 0, 10, 10, 2, 0x00FFFFFF);
        vector.roundedRect(0, 0, 0, 10, 2, 0xFFFFFFFF);
        vector.circle(5, 5, -1, 0xFFFFFFFF);
        assertTrue(flushed().isEmpty());
        assertTrue(state.elements().isEmpty());
    }

    @Test
    void boundsCoverEveryShapeWithItsPadding() {
        vector.roundedRect(10, 10, 20, 20, 0, 0xFFFFFFFF);
        // Both shapes go into the single element that one flush adds. The diamond at 105, 55 with
        // radius 5 spans 100 to 110 and 50 to 60, so vertically 10 and 60 widen to 8 and 62, a
        // height of 54.
        vector.diamond(105, 55, 5, 0xFFFFFFFF);
        vector.flush();
        assertEquals(1, state.elements().size());
        // 10 - 1.5 rounds down to 8; 110 + 1.5 rounds up to 112.
        assertEquals(new ScreenRectangle(8, 8, 104, 54), state.elements().get(0).bounds());

        // A later flush adds a second element, and a zero-length line of width 4 still gets 8 × 8
        // bounds around its point.
        vector.line(0, 0, 0, 0, 4, 0xFFFFFFFF);
        vector.flush();
        assertEquals(new ScreenRectangle(-4, -4, 8, 8), state.elements().get(1).bounds());
    }
}
