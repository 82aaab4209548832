/*
 * Checks entity outlines through the lines a frame starts with "outline ". The first of these
 * names the post effect and its pass count, and each later one names an outlined entity followed
 * by a hex colour. Setup places entity 3 at a fixed spot and pins every outline setting, including
 * zero animation speed. Each test then changes a few settings on the shared VisualSettings and
 * compares names or colours between frames.
 */
package modern.visuals.client;

import static modern.visuals.client.GameHarness.frame;
import static modern.visuals.client.GameHarness.line;
import static modern.visuals.client.GameHarness.run;
import static modern.visuals.client.GameHarness.starting;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import modern.visuals.client.config.VisualSettings;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class OutlinesTest {
    private VisualSettings.Outlines outlines;

    @BeforeEach
    void outlinesOnWithAFixedColour() throws Exception {
        // Entity 3, the Zombie, is moved and ten ticks run before any frame. Ghost player is
        // turned off because its glow also affects which post effect is chosen, as the last test
        // shows.
        run("move 3 0.5 64 6.5", "tick 10");
        VisualSettings settings = VisualSettings.get();
        settings.ghostPlayer.enabled = false;
        outlines = settings.outlines;
        outlines.enabled = true;
        outlines.playersOnly = false;
        outlines.includeSelf = false;
        outlines.targetOnly = false;
        outlines.cleanGlow = true;
        outlines.glowStrength = 1.0F;
        outlines.distanceFade = false;
        outlines.maxDistance = 40.0F;
        outlines.animationSpeed = 0.0F;
    }

    /**
     * frame() waits 120 ms before drawing, so each call sees colours that have settled.
     */
    private static List<String> outlined() throws Exception {
        return starting(frame(), "outline ");
    }

    private static String zombieColour() throws Exception {
        return line(outlined(), "outline Zombie");
    }

    /**
     * Takes the first two of the six hex digits at the end of the line; for a line ending
     * "#c04080" that is c0, or 192.
     */
    private static int red(String outline) {
        return Integer.parseInt(outline.substring(outline.length() - 6, outline.length() - 4), 16);
    }

    @Test
    void chosenEntitiesGlowInAnimatedColours() throws Exception {
        // With includeSelf off, Steve is missing while Alex and the Zombie are outlined. At
        // strength 1.0 the effect is the soft glow with 4 passes, and the regex strips the colours
        // so only names are compared.
        assertEquals(List.of("outline post effect modern-visuals:entity_glow_soft passes 4", "outline Alex", "outline Zombie"),
                outlined().stream().map(line -> line.replaceAll(" #\\w+$", "")).toList());
        outlines.includeSelf = true;
        assertNotNull(line(outlined(), "outline Steve #"));
        outlines.playersOnly = true;
        assertNull(zombieColour());
        outlines.playersOnly = false;

        String calm = zombieColour();
        // Hurting entity 3 shifts its colour. Because animation speed is zero, after ten ticks the
        // colour must match the calm one exactly.
        run("hurt 3 1");
        String hurt = zombieColour();
        assertNotEquals(calm, hurt);
        // Pulled towards the pink accent: redder than before.
        assertTrue(red(hurt) > red(calm), calm + " / " + hurt);
        run("tick 10");
        assertEquals(calm, zombieColour());
    }

    @Test
    void targetOnlyAndDistanceLimitTheChoice() throws Exception {
        outlines.targetOnly = true;
        // With targetOnly and nothing attacked yet, even the post effect line is absent. After
        // attacking entity 3 the effect line returns, and skip(1) drops it so only the Zombie
        // remains.
        assertTrue(outlined().isEmpty());
        run("attack 3");
        assertEquals(List.of("outline Zombie"), outlined().stream().skip(1).map(line -> line.replaceAll(" #\\w+$", "")).toList());
        outlines.targetOnly = false;

        outlines.maxDistance = 8.0F;
        // With the limit at 8, moving the Zombie to z 9.5 takes it out of the outlined set.
        run("move 3 0.5 64 9.5");
        assertNull(zombieColour());
    }

    @Test
    void distanceFadeDarkensTowardsTheLimitAndDropsAtIt() throws Exception {
        outlines.maxDistance = 8.0F;
        String bright = zombieColour();
        outlines.distanceFade = true;
        outlines.fadeStartDistance = 2.0F;
        String faded = zombieColour();
        // Each colour is compared as one six-digit hex number, and the faded colour must come out
        // lower. The move to z 8.45 then takes the Zombie just past the 8 limit, where it is
        // dropped.
        assertTrue(Integer.parseInt(faded.substring(faded.length() - 6), 16) < Integer.parseInt(bright.substring(bright.length() - 6), 16));
        run("move 3 0.5 64 8.45");
        assertNull(zombieColour());
    }

    @Test
    void glowStrengthPicksThePostEffect() throws Exception {
        String[] bands = {"subtle", "soft", "vivid", "intense"};
        for (int band = 0; band < 4; band++) {
            // Strengths 0.5, 1.0, 1.5 and 2.0 pick subtle, soft, vivid and intense in turn.
            outlines.glowStrength = 0.5F * (band + 1);
            assertTrue(outlined().get(0).startsWith("outline post effect modern-visuals:entity_glow_" + bands[band] + " "));
        }
        outlines.cleanGlow = false;
        // With cleanGlow off, vanilla's entity_outline is used even at strength 2.0.
        assertTrue(outlined().get(0).startsWith("outline post effect minecraft:entity_outline "));

        VisualSettings.get().ghostPlayer.enabled = true;
        VisualSettings.get().ghostPlayer.glow = 0.5F;
        // An enabled ghost player with glow 0.5 brings back the vivid glow even though cleanGlow
        // is still off.
        assertTrue(outlined().get(0).startsWith("outline post effect modern-visuals:entity_glow_vivid "));
    }
}
