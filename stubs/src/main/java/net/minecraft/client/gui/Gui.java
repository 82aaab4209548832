// Stand-in for Minecraft's Gui: holds the open screen and overlay, and draws the HUD elements
// in their registered order.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Overlay;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

public class Gui {
    public static final int WIDTH = 640;
    public static final int HEIGHT = 360;

    private final Minecraft minecraft;
    private Screen screen;
    private Overlay overlay;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public Screen screen() {
        return screen;
    }

    public Overlay overlay() {
        return overlay;
    }

    public void setOverlay(Overlay overlay) {
        this.overlay = overlay;
    }

    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen != null) {
            screen.init(minecraft, WIDTH, HEIGHT);
        }
    }

    /** Runs each HUD element and returns, per element, a line of what it queued. */
    public List<String> extractRenderState(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        List<String> lines = new ArrayList<>();
        for (Map.Entry<Identifier, HudElement> element : HudElementRegistry.elements().entrySet()) {
            int elements = graphics.guiRenderState.elements().size();
            int texts = graphics.guiRenderState.texts().size();
            element.getValue().extractRenderState(graphics, deltaTracker);
            lines.add(String.join(" ", "hud " + element.getKey(), String.join(" ", graphics.guiRenderState.describe(elements, texts))).trim());
        }
        return lines;
    }

    /** The vanilla crosshair sprite at the centre of the screen. */
    public void extractCrosshair(GuiGraphicsExtractor graphics) {
        graphics.blit(RenderPipelines.GUI_TEXTURED, Identifier.withDefaultNamespace("hud/crosshair"),
                graphics.guiWidth() / 2 - 7, graphics.guiHeight() / 2 - 7, 0.0F, 0.0F, 15, 15, 15, 15);
    }
}
