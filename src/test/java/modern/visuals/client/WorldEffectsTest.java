/*
 * Checks each world-effect module by driving a scripted game through GameHarness commands and
 * reading back the text lines a frame produces: the fog line, submits with their vertex counts,
 * model lines and the held-item line. Before every test the player setup is reset and every module
 * is switched off. One frame is then drawn so effects left from earlier tests are dropped, and
 * each test enables just the module it checks. VisualSettings.get() is changed in place and the
 * next frame reflects it, so tests that turn on randomMode turn it off again before they end.
 */
package modern.visuals.client;

import static modern.visuals.client.GameHarness.frame;
import static modern.visuals.client.GameHarness.line;
import static modern.visuals.client.GameHarness.run;
import static modern.visuals.client.GameHarness.starting;
import static modern.visuals.client.GameHarness.vertices;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.List;

import modern.visuals.client.config.VisualSettings;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class WorldEffectsTest {
    /**
     * The fog line that frame() gives at index 1 with every module off and no fluid; custom fog is
     * compared against it.
     */
    private static final String VANILLA_FOG = "fog colour 0.620 0.760 1.000 1.000 start 172.80 end 192.00 sky 192.00 cloud 384.00";
    /**
     * The held-item transform with item change off, the prefix later assertions expect for both a
     * sword and an empty hand.
     */
    private static final String BASE_POSE = "FIRST_PERSON_RIGHT_HAND translate 0.5600 -0.5200 -0.7200";

    private VisualSettings settings;

    @BeforeEach
    void everyModuleOff() throws Exception {
        // First person, a diamond sword, no fluid and no looked-at block; entity 2, which later
        // assertions treat as the player Alex, is moved to a fixed start and a tick runs so
        // movement-based effects begin from there.
        run("camera first", "hold diamond_sword", "fluid none", "look none", "move 2 3.5 64 0.5", "tick");
        settings = VisualSettings.get();
        settings.fog.enabled = false;
        settings.hats.enabled = false;
        settings.trails.enabled = false;
        settings.jumpParticles.enabled = false;
        settings.hitParticles.enabled = false;
        settings.blockOutline.enabled = false;
        settings.groundPulse.enabled = false;
        settings.ghostPlayer.enabled = false;
        settings.itemChange.enabled = false;
        // A frame with everything off clears the effects' history.
        run("frame");
    }

    /**
     * Keeps only the lines that start with "submit ", each naming a draw type and its vertex
     * count.
     */
    private static List<String> submits(List<String> frame) {
        return starting(frame, "submit ");
    }

    @Test
    void customFogColoursAndDistancesOutsideFluidsWithMotes() throws Exception {
        assertEquals(VANILLA_FOG, frame().get(1));
        settings.fog.enabled = true;
        List<String> fogged = frame();
        assertTrue(fogged.get(1).endsWith(" start 20.26 end 97.35 sky 114.87 cloud 105.14"), fogged.get(1));
        // The first 34 characters are "fog colour" and the four colour components, so this proves
        // the colour itself changed, not just the distances.
        assertNotEquals(VANILLA_FOG.substring(0, 34), fogged.get(1).substring(0, 34));
        // The motes are one debug_quads submit of 448 vertices, which is 112 quads at four
        // vertices each.
        assertEquals(List.of("submit debug_quads 448"), submits(fogged));

        run("fluid water");
        // Inside water the line keeps none of the custom distances; this exact water fog is
        // expected instead.
        assertEquals("fog colour 0.247 0.463 0.894 1.000 start -8.00 end 96.00 sky 96.00 cloud 96.00", frame().get(1));
    }

    @Test
    void hatsHalosAndWingsWithSelfHiddenInFirstPerson() throws Exception {
        settings.hats.enabled = true;
        settings.hats.chineseHat = false;
        settings.hats.halo = true;
        settings.hats.wings = false;
        // A glow and a core torus over Alex; Steve's own is hidden in first person.
        assertEquals(Collections.nCopies(2, "submit debug_quads 1024"), submits(frame()));
        run("camera third");
        // Third person shows Steve's own halo too, which doubles the submits to two players with
        // two tori each.
        assertEquals(Collections.nCopies(4, "submit debug_quads 1024"), submits(frame()));

        run("camera first");
        settings.hats.halo = false;
        settings.hats.chineseHat = true;
        settings.hats.wings = true;
        // With the halo off, the hat and wings give three 34-vertex triangle fans and two
        // 240-vertex quad submits.
        assertEquals(List.of("submit debug_triangle_fan 34", "submit debug_triangle_fan 34", "submit debug_triangle_fan 34",
                "submit debug_quads 240", "submit debug_quads 240"), submits(frame()));
    }

    @Test
    void trailsFollowMovementInFourStylesAndRestartAfterATeleport() throws Exception {
        settings.trails.enabled = true;
        settings.trails.style = 0;
        // Alex is moved half a block along the last coordinate twice, with frames and a wait of 60
        // in between, which leaves the two segments counted below.
        run("frame", "move 2 3.5 64 1.0", "wait 60", "frame", "move 2 3.5 64 1.5");
        // Two segments behind Alex; a ribbon segment is a glow, a core and a bright centre quad.
        assertEquals(24, vertices(frame(), "debug_quads"));
        settings.trails.style = 1;
        // Style 1 doubles that to 48, while styles 2 and 3 both draw 32.
        assertEquals(48, vertices(frame(), "debug_quads"));
        for (int style = 2; style <= 3; style++) {
            settings.trails.style = style;
            assertEquals(32, vertices(frame(), "debug_quads"));
        }

        // A jump of 18.5 blocks counts as a teleport: the trail starts over, so nothing is drawn.
        run("move 2 3.5 64 20");
        assertEquals(0, vertices(frame(), "debug_quads"));
    }

    @Test
    void aJumpSpawnsAWaveAndSparks() throws Exception {
        settings.jumpParticles.enabled = true;
        settings.jumpParticles.style = 1;
        // A tick without a jump spawns nothing.
        run("tick");
        assertEquals(0, vertices(frame(), "debug_quads"));
        run("jump", "tick");
        // Twin wave: two rings with their glows (4 x 192) and 34 sparks (136).
        assertEquals(904, vertices(frame(), "debug_quads"));
        settings.jumpParticles.style = 3;
        // No new jump happens here, so this shows that the particles already spawned are redrawn
        // in style 3, which gives 232 vertices.
        assertEquals(232, vertices(frame(), "debug_quads"));
        run("tick 12");
    }

    @Test
    void hitParticlesBurstFromTheAttackedEntityInFourStyles() throws Exception {
        settings.hitParticles.enabled = true;
        int[] perParticle = {8, 8, 16, 24};
        for (int style = 0; style <= 3; style++) {
            settings.hitParticles.style = style;
            // Entity 3 is attacked; the playersOnly check at the end shows it is not a player.
            run("attack 3");
            // 21 particles, from the 60% amount: one burst, though the integrated server reports the attack too.
            assertEquals(21 * perParticle[style], vertices(frame(), "debug_quads"));
            // A frame with the module off drops this burst, so the next style counts only its own
            // particles.
            settings.hitParticles.enabled = false;
            run("frame");
            settings.hitParticles.enabled = true;
        }
        settings.hitParticles.playersOnly = true;
        run("attack 3");
        assertEquals(0, vertices(frame(), "debug_quads"));
    }

    @Test
    void theBlockOutlineReplacesTheVanillaOne() throws Exception {
        run("look 2 63 2");
        List<String> vanilla = frame();
        // The vanilla outline is a 24-vertex lines submit, two vertices for each of the cube's 12
        // edges.
        assertTrue(vanilla.contains("block outline vanilla drawn"));
        assertEquals(List.of("submit lines 24"), submits(vanilla));

        settings.blockOutline.enabled = true;
        // Expected vertices: 6 faces × 4 = 24, plus 12 edges × 2 quads × 4 = 96, for 120 in all.
        List<String> custom = frame();
        assertTrue(custom.contains("block outline vanilla not drawn"));
        // A glass fill (6 faces) and twelve edges with their glows.
        assertEquals(List.of("submit debug_quads 120"), submits(custom));
        run("look none");
        // With no looked-at block, neither outline is submitted.
        assertEquals(List.of(), submits(frame()));
    }

    @Test
    void groundPulsesAfterAnAttackOnAPlayerOrAtRandom() throws Exception {
        settings.groundPulse.enabled = true;
        settings.groundPulse.randomMode = false;
        // Attacking entity 3, not a player, starts no pulse; attacking player 2 does.
        run("attack 3");
        assertEquals(0, vertices(frame(), "debug_quads"));
        run("attack 2");
        assertTrue(vertices(frame(), "debug_quads") > 0);

        settings.groundPulse.enabled = false;
        run("frame");
        settings.groundPulse.enabled = true;
        settings.groundPulse.randomMode = true;
        // In random mode attacks no longer start a pulse, while a plain tick does.
        run("attack 2");
        assertEquals(0, vertices(frame(), "debug_quads"));
        run("tick");
        assertTrue(vertices(frame(), "debug_quads") > 0);
        // Reset because the settings object outlives this test.
        settings.groundPulse.randomMode = false;
    }

    @Test
    void aGhostOfTheAttackedPlayerIsTintedTranslucentAndEmissive() throws Exception {
        settings.ghostPlayer.enabled = true;
        settings.ghostPlayer.randomMode = false;
        run("attack 3");
        // After a non-player attack, the only Alex model is Alex herself.
        assertEquals(1, starting(frame(), "model Alex ").size());

        run("attack 2");
        // The first Alex line is her own model, so skipping it leaves just the ghosts.
        List<String> ghosts = starting(frame(), "model Alex ").stream().skip(1).toList();
        assertEquals(2, ghosts.size(), ghosts.toString());
        for (String ghost : ghosts) {
            assertTrue(ghost.contains(" type entity_translucent_emissive(minecraft:textures/entity/player/wide/alex.png) "), ghost);
            assertTrue(!ghost.contains(" tint #FFFFFFFF ") && ghost.endsWith(" light 15728880"), ghost);
        }
        // The second ghost is scaled slightly more than the first.
        assertTrue(ghosts.get(0).contains(" scale 1.020 ") && ghosts.get(1).contains(" scale 1.041 "), ghosts.toString());
        // The same player's own model keeps vanilla's tint and material.
        assertTrue(line(frame(), "model Alex ").contains(" tint #FFFFFFFF type entity_cutout_no_cull("));

        settings.ghostPlayer.enabled = false;
        run("frame");
        settings.ghostPlayer.enabled = true;
        settings.ghostPlayer.randomMode = true;
        run("tick");
        // In random mode a tick alone yields Alex and two ghosts.
        assertEquals(3, starting(frame(), "model Alex ").size());
        settings.ghostPlayer.randomMode = false;
    }

    @Test
    void theHeldItemIsMovedAndAnEmptyHandIsUntouched() throws Exception {
        assertTrue(line(frame(), "item ").startsWith("item diamond_sword " + BASE_POSE));
        settings.itemChange.enabled = true;
        settings.itemChange.translateX = 0.2F;
        settings.itemChange.rotateY = 30.0F;
        settings.itemChange.scale = 1.5F;
        settings.itemChange.animationAmount = 0.0F;
        // x becomes 0.56 + 0.2 = 0.76, and the 30° y rotation and the 1.5 scale appear in the
        // transform.
        assertEquals("item diamond_sword FIRST_PERSON_RIGHT_HAND translate 0.7600 -0.5313 -0.7513 rotate 0.24 30.00 -0.24 scale 1.5000",
                line(frame(), "item "));
        run("hold empty");
        assertTrue(line(frame(), "item ").startsWith("item empty " + BASE_POSE));
        // In third person no item line is produced, so line returns null.
        assertNull(line(run("camera third", "frame"), "item "));
    }
}
