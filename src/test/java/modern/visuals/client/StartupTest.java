/*
 * Starts the game through LoaderAgent and checks what the mod registers at start-up. These are its
 * client entrypoint, seven applied mixins, the menu key mapping, the HUD element placed before the
 * crosshair, two custom render pipelines and a written config file. A final frame with outlines
 * switched on shows that a mixin changes what is drawn.
 */
package modern.visuals.client;

import static modern.visuals.client.GameHarness.frame;
import static modern.visuals.client.GameHarness.line;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import modern.visuals.client.config.VisualSettings;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.Test;

import standin.loader.LoaderAgent;

class StartupTest {
    @Test
    void startsThroughTheLoaderWithEverythingRegistered() throws Exception {
        // start() is called directly because, unlike run(), it returns the lines printed during
        // start-up.
        List<String> startup = GameHarness.start();

        assertTrue(startup.contains("client entrypoint ran: modern-visuals"), startup.toString());
        assertEquals(7, LoaderAgent.appliedMixins().size(), LoaderAgent.appliedMixins().toString());
        assertTrue(Minecraft.getInstance().options.keyMappings.stream().map(KeyMapping::getName)
                .anyMatch("key.modern-visuals.open_gui"::equals));
        // List.copyOf keeps the registry's key order, so the mod's element must come before
        // crosshair.
        assertEquals(List.of(Identifier.fromNamespaceAndPath("modern-visuals", "visual_effects"), Identifier.withDefaultNamespace("crosshair")),
                List.copyOf(HudElementRegistry.elements().keySet()));
        assertTrue(RenderPipelines.registered().stream().map(pipeline -> pipeline.getLocation().toString()).toList()
                .containsAll(List.of("modern-visuals:pipeline/gui_sdf", "modern-visuals:pipeline/fluid_background")));
        assertTrue(GameHarness.gameDir().resolve("config/modern-visuals.json").toFile().isFile());

        // A woven mixin acts: outlines on, and the Minecraft glow check now answers for Alex.
        VisualSettings.get().outlines.enabled = true;
        // Alex is outlined once the setting is on, which shows that the mod's mixins take part in
        // drawing the frame.
        assertNotNull(line(frame(), "outline Alex #"));
    }
}
