/*
 * Checks the two effects drawn under the modern-visuals:visual_effects HUD element: the target
 * marker over an attacked entity, and the health panel with name, health, distance and face. Each
 * test first turns both off, then enables what it needs on the shared VisualSettings and acts on
 * entities by id. It then compares the single hud line of a frame. A hud line with nothing after
 * the element id means neither effect was drawn.
 */
package modern.visuals.client;

import static modern.visuals.client.GameHarness.frame;
import static modern.visuals.client.GameHarness.line;
import static modern.visuals.client.GameHarness.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.Set;

import modern.visuals.client.config.VisualSettings;
import modern.visuals.client.render.VisualEffectsRenderer;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class TargetHudTest {
    private VisualSettings settings;

    @BeforeEach
    void bothOff() throws Exception {
        // The empty run() starts the game if needed, so the settings exist before they are
        // changed.
        run();
        settings = VisualSettings.get();
        settings.target.enabled = false;
        settings.healthHud.enabled = false;
    }

    private static String hud() throws Exception {
        // frame() waits 120 ms before drawing, so fades have finished when the line is read.
        return line(frame(), "hud modern-visuals:visual_effects");
    }

    @Test
    void theTargetMarkerDrawsEachStyleOverTheAttackedEntityAndFades() throws Exception {
        settings.target.enabled = true;
        Set<String> styles = new HashSet<>();
        // Styles 0 to 4 all draw through the gui_sdf pipeline, and five distinct lines in the set
        // show that each style draws something different.
        for (int style = 0; style <= 4; style++) {
            settings.target.style = style;
            run("attack 3");
            String hud = hud();
            assertTrue(hud.contains("gui modern-visuals:pipeline/gui_sdf"), hud);
            styles.add(hud);
        }
        assertEquals(5, styles.size());

        settings.target.playersOnly = true;
        // With playersOnly set, attacking the Zombie draws nothing, so the hud line is bare.
        run("attack 3");
        assertEquals("hud modern-visuals:visual_effects", hud());
        settings.target.playersOnly = false;

        settings.target.duration = 0.5F;
        // With a 0.5 s duration, 500 ms of waiting plus the 120 ms inside frame() passes its end.
        run("attack 3", "wait 500");
        assertEquals("hud modern-visuals:visual_effects", hud());
    }

    @Test
    void theHealthPanelShowsNameHealthDistanceAndHead() throws Exception {
        settings.healthHud.enabled = true;
        run("attack 3");
        // The name is at 551 315 with health below it at y 327 and the distance to the right at x
        // 602. The Zombie is shown by its initial "Z" at 525 326.
        assertTrue(hud().endsWith("text \"Zombie\" at 551 315 text \"20 / 20 HP\" at 551 327 text \"6.0m\" at 602 315 text \"Z\" at 525 326"));
        run("hurt 3 4.5");
        // A hurt of 4.5 leaves 15.5 of 20.
        assertTrue(hud().contains("text \"15.5 / 20 HP\""));

        // Alex has a skin: his face is drawn instead of an initial, the 8x8 face and hat layer scaled to 21 px.
        run("attack 2");
        String alex = hud();
        // The skin face is drawn as two 8 by 8 texture regions, at u 8 and u 40, then the name
        // follows; no "A" initial is drawn.
        assertTrue(alex.contains("gui minecraft:pipeline/gui_textured 4 uv 8 8 8x8 gui minecraft:pipeline/gui_textured 4 uv 40 8 8x8 text \"Alex\""), alex);
        assertFalse(alex.contains("text \"A\""));

        settings.healthHud.horizontalPosition = 0.5F;
        settings.healthHud.showDistance = false;
        settings.healthHud.showMaximum = false;
        // horizontalPosition 0.5 moves the name from x 551 to 301. With distance and maximum
        // hidden, only "20 HP" follows the name.
        assertTrue(hud().endsWith("text \"Alex\" at 301 315 text \"20 HP\" at 301 327"));
    }

    @Test
    void theTargetIsKeptWhileEitherEffectLasts() throws Exception {
        settings.target.enabled = true;
        settings.healthHud.enabled = true;
        settings.target.duration = 0.5F;
        settings.healthHud.duration = 1.2F;
        // The marker lasts 0.5 s and the panel 1.2 s. At 550 ms only the marker has ended, and the
        // next frame at about 670 ms still shows the panel.
        run("attack 3", "wait 550");
        // The marker has expired and no longer counts as the active target; the panel stays.
        assertFalse(VisualEffectsRenderer.isActiveTarget(Minecraft.getInstance().level.getEntity(3)));
        assertTrue(hud().startsWith("hud modern-visuals:visual_effects gui modern-visuals:pipeline/gui_sdf 40 text \"Zombie\""));
        // The next frame comes about 1390 ms after the attack, past the panel's 1.2 s, so the hud
        // line is bare.
        run("wait 600");
        assertEquals("hud modern-visuals:visual_effects", hud());
    }
}
