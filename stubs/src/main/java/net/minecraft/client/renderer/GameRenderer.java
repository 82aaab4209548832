// Stand-in for Minecraft's GameRenderer: runs one frame in the game's order and returns what it
// drew as lines: fog, the outline pass, the block outline, the held item, the submits, the HUD
// elements, and the open screen with its GUI elements and text.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.render.state.GuiRenderState;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.fog.FogData;

public class GameRenderer {
    private final Minecraft minecraft;
    private final Camera mainCamera = new Camera();

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public Camera mainCamera() {
        return mainCamera;
    }

    public List<String> render(int mouseX, int mouseY) {
        List<String> out = new ArrayList<>();
        DeltaTracker deltaTracker = minecraft.getDeltaTracker();
        float partialTick = deltaTracker.getGameTimeDeltaPartialTick(true);
        boolean detached = !minecraft.options.getCameraType().isFirstPerson();
        mainCamera.setup(minecraft.player, detached, partialTick);

        FogData fog = minecraft.getFogRenderer().setupFog(mainCamera, minecraft.options.renderDistance, deltaTracker, 0.0F, minecraft.level);
        out.add(String.format(Locale.ROOT, "fog colour %.3f %.3f %.3f %.3f start %.2f end %.2f sky %.2f cloud %.2f",
                fog.color.x, fog.color.y, fog.color.z, fog.color.w, fog.environmentalStart, fog.environmentalEnd, fog.skyEnd, fog.cloudEnd));

        SubmitNodeStorage collector = new SubmitNodeStorage();
        minecraft.getLevelRenderer().renderLevel(mainCamera, deltaTracker, collector, out);
        // Only the camera type decides here; the game also leaves the hand out when the GUI is
        // hidden, the player sleeps or is a spectator.
        if (!detached) {
            minecraft.getItemInHandRenderer().renderHandsWithItems(new PoseStack(), collector, minecraft.player, 15728880);
        }
        out.addAll(collector.items());
        out.addAll(collector.submits());

        GuiRenderState guiState = new GuiRenderState();
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(guiState, Gui.WIDTH, Gui.HEIGHT);
        for (String element : minecraft.gui.extractRenderState(graphics, deltaTracker)) {
            out.add(element);
        }
        Screen screen = minecraft.gui.screen();
        if (screen != null) {
            int elements = guiState.elements().size();
            int texts = guiState.texts().size();
            screen.extractRenderState(graphics, mouseX, mouseY, partialTick);
            out.add("screen " + screen.getTitle().getString()
                    + (graphics.requestedCursor() == null ? "" : " cursor " + graphics.requestedCursor().name()));
            out.addAll(guiState.describe(elements, texts));
        }
        return out;
    }
}
