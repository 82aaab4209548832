// Stand-in for Minecraft's GuiRenderState: the GUI elements and text queued for one frame.
// describe() builds each queued element into a vertex-counting consumer.
package net.minecraft.client.gui.render.state;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.state.gui.GuiElementRenderState;

import org.joml.Matrix3x2fc;

public class GuiRenderState {
    private final List<GuiElementRenderState> elements = new ArrayList<>();
    private final List<String> texts = new ArrayList<>();

    public void addGuiElement(GuiElementRenderState element) {
        elements.add(element);
    }

    /** Text at its position on screen, after the pose it was drawn with. */
    public void addText(String text, int x, int y) {
        texts.add("\"" + text + "\" at " + x + " " + y);
    }

    public List<GuiElementRenderState> elements() {
        return elements;
    }

    public List<String> texts() {
        return texts;
    }

    /** The elements and text queued since the given counts: "gui PIPELINE VERTICES", "text "..." at X Y". */
    public List<String> describe(int fromElement, int fromText) {
        List<String> entries = new ArrayList<>();
        for (GuiElementRenderState element : elements.subList(fromElement, elements.size())) {
            VertexCounter counter = new VertexCounter();
            element.buildVertices(counter);
            entries.add("gui " + element.pipeline().getLocation() + " " + counter.vertices);
        }
        for (String text : texts.subList(fromText, texts.size())) {
            entries.add("text " + text);
        }
        return entries;
    }

    private static final class VertexCounter implements VertexConsumer {
        private int vertices;

        @Override
        public VertexConsumer addVertex(com.mojang.blaze3d.vertex.PoseStack.Pose pose, float x, float y, float z) {
            vertices++;
            return this;
        }

        @Override
        public VertexConsumer addVertexWith2DPose(Matrix3x2fc pose, float x, float y) {
            vertices++;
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
            return this;
        }

        @Override
        public VertexConsumer setUv2(int u, int v) {
            return this;
        }
    }
}
