// Stand-in for Minecraft's GuiRenderState: the GUI elements and text queued for one frame.
// describe() builds each queued element into a vertex counter.
package net.minecraft.client.gui.render.state;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.state.gui.GuiElementRenderState;

import standin.game.VertexCounter;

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

    /** The elements and text queued since the given counts: "gui PIPELINE VERTICES [uv U V WxH]", "text "..." at X Y". */
    public List<String> describe(int fromElement, int fromText) {
        List<String> entries = new ArrayList<>();
        for (GuiElementRenderState element : elements.subList(fromElement, elements.size())) {
            VertexCounter counter = new VertexCounter();
            element.buildVertices(counter);
            String region = element instanceof GuiGraphicsExtractor.BlitRenderState blit ? " " + blit.region() : "";
            entries.add("gui " + element.pipeline().getLocation() + " " + counter.vertices() + region);
        }
        for (String text : texts.subList(fromText, texts.size())) {
            entries.add("text " + text);
        }
        return entries;
    }
}
