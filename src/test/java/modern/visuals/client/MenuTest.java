/*
 * Clicks fixed GUI pixels on the 640 by 360 menu. The tests cover several behaviours: overview
 * cards toggle modules or open their settings, settings rows toggle and slide, colour buttons
 * cycle palettes or set a custom hue, the menu key is rebound, and closing the menu saves and
 * fades out. Each test starts from a freshly opened menu and reads the text lines of drawn frames.
 * It checks both the live VisualSettings and the JSON on disk, so every coordinate here depends on
 * the layout given in the class comment.
 */
package modern.visuals.client;

import static modern.visuals.client.GameHarness.card;
import static modern.visuals.client.GameHarness.line;
import static modern.visuals.client.GameHarness.openMenu;
import static modern.visuals.client.GameHarness.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import modern.visuals.client.config.VisualSettings;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The menu at 640 x 360: settings rows are 155..315 (left) and 325..484 (right) wide, from y 114 every 20.7. */
class MenuTest {
    /**
     * Card titles in overview order. card(index) walks the same order three to a row, so card(1)
     * is Target health, card(3) Custom fog and card(4) Player customization.
     */
    private static final String MODULES = "Target indicator|Target health|Entity outlines|Custom fog|Player customization"
            + "|Movement trails|Jump particles|Hit particles|Block outline|Ground pulse|Ghost player|Item change";

    /**
     * The empty run() starts the game if this JVM has none yet. The screen left by an earlier test
     * is then cleared, so openMenu opens from the world.
     */
    @BeforeEach
    void openAFreshMenu() throws Exception {
        GameHarness.run();
        Minecraft.getInstance().gui.setScreen(null);
        openMenu();
    }

    /**
     * Reparses the whole file on every call, so it reflects the most recent save.
     */
    private static JsonObject saved(String section) throws Exception {
        Path file = GameHarness.gameDir().resolve("config/modern-visuals.json");
        return JsonParser.parseString(Files.readString(file)).getAsJsonObject().getAsJsonObject(section);
    }

    /**
     * Includes the closing quote in the match, so "On" does not also match longer text that begins
     * with On.
     */
    private static boolean hasText(List<String> frame, String text) {
        return frame.stream().anyMatch(line -> line.startsWith("text \"" + text + "\""));
    }

    @Test
    void overviewTogglesModulesAndOpensTheirSettings() throws Exception {
        List<String> overview = run("frame");
        for (String title : MODULES.split("\\|")) {
            assertTrue(hasText(overview, title), title);
        }
        // The count chip is drawn as text like "3 active"; the number between the opening quote
        // and " active" is parsed, giving 3 in that example.
        String chip = overview.stream().filter(line -> line.contains(" active\" at ")).findFirst().orElseThrow();
        int active = Integer.parseInt(chip.substring("text \"".length(), chip.indexOf(" active")));

        // A left click on the fog card turns fog on, raises the chip by one and saves at once.
        run("click " + card(3));
        assertTrue(hasText(run("frame"), (active + 1) + " active"));
        assertTrue(VisualSettings.get().fog.enabled);
        assertTrue(saved("fog").get("enabled").getAsBoolean());

        run("click " + card(3));
        assertFalse(VisualSettings.get().fog.enabled);
        // A second left click turns fog off again. A right click on a card opens its settings page
        // instead of toggling it.
        run("click " + card(1) + " right");
        assertTrue(hasText(run("frame"), "Target health settings"));
    }

    @Test
    void settingsPageRowsToggleSlideAndReturn() throws Exception {
        run("click " + card(0) + " right");
        assertTrue(hasText(run("frame"), "Target indicator settings"));
        // Rows start at y 114 and are 20.7 apart, so y 123 and 144 fall in the first two rows of
        // the left column, whose middle is about x 235. These clicks turn on enabled and
        // playersOnly.
        run("click 235 123", "click 235 144");
        List<String> page = run("frame");
        assertTrue(hasText(page, "On") && hasText(page, "Players only"));
        assertTrue(saved("target").get("enabled").getAsBoolean() && saved("target").get("playersOnly").getAsBoolean());

        // Duration runs 0.5..5 s across the row: a click jumps, a drag past the end clamps,
        // and the value is saved on release.
        run("click 156 185");
        assertTrue(hasText(run("frame"), "0.5 s"));
        // x 235.5 is about halfway along the row, and halfway from 0.5 to 5 is 2.75.
        run("drag 235.5 185");
        assertEquals(2.75F, VisualSettings.get().target.duration, 0.01F);
        run("drag 700 185");
        assertTrue(hasText(run("frame"), "5.0 s"));
        // During the drag the file still holds an earlier duration rather than the 5.0 shown on
        // screen; only the release below writes 5.0.
        assertEquals(2.0145469F, saved("target").get("duration").getAsFloat());
        run("release 700 185");
        assertEquals(5.0F, saved("target").get("duration").getAsFloat());

        // 404.5 is the middle of the right column and y 206 the fifth row. Pressing there shows
        // 180°, and Escape then leaves the page for the overview, whose title is Modules.
        run("click 404.5 206");
        assertTrue(hasText(run("frame"), "180°"));
        run("release 404.5 206", "key ESCAPE");
        assertTrue(hasText(run("frame"), "Modules"));

        // After one frame to lay out the Player customization page, its fourth left row turns
        // chineseHat on. The click at 170 101, above the rows, returns to the overview.
        run("click " + card(4) + " right", "frame", "click 235 185");
        assertTrue(VisualSettings.get().hats.chineseHat);
        run("click 170 101");
        assertTrue(hasText(run("frame"), "Modules"));
    }

    @Test
    void colourButtonsCycleThePaletteOrEditACustomHue() throws Exception {
        VisualSettings settings = VisualSettings.get();
        int palette = settings.colors.paletteIndex;
        // A left click on this colour button moves the palette index on by one, wrapping after
        // eight. It also copies the palette's hues into modules such as target and ghostPlayer.
        run("click 266 80");
        assertEquals((palette + 1) % 8, settings.colors.paletteIndex);
        assertEquals(settings.colors.primaryHue, settings.target.primaryHue);
        assertEquals(settings.colors.secondaryHue, settings.ghostPlayer.secondaryHue);
        assertEquals(settings.colors.paletteIndex, saved("colors").get("paletteIndex").getAsInt());

        // A right click on the neighbouring button opens the secondary colour editor. Pressing the
        // middle of its first row sets hue 0.5, marks the colours custom with index -1 and copies
        // the hue into modules such as hitParticles.
        run("click 279 80 right");
        assertTrue(hasText(run("frame"), "Secondary color"));
        run("click 235.5 123", "release 235.5 123");
        assertEquals(-1, settings.colors.paletteIndex);
        assertEquals(0.5F, settings.colors.secondaryHue, 0.01F);
        assertEquals(settings.colors.secondaryHue, settings.hitParticles.secondaryHue);
    }

    @Test
    void theMenuKeyCanBeRebound() throws Exception {
        Path options = GameHarness.gameDir().resolve("options.txt");
        // 200 288 is the menu key row; clicking it waits for the next key press.
        run("click 200 288");
        assertTrue(hasText(run("frame"), "Press any key…"));
        // K becomes the binding, is shown as "Menu key  K" with two spaces, and is written to
        // options.txt straight away.
        run("key K");
        assertTrue(hasText(run("frame"), "Menu key  K"));
        assertTrue(Files.readString(options).contains("key_key.modern-visuals.open_gui:key.keyboard.k"));

        // Esc cancels the capture and keeps the key.
        run("click 200 288", "key ESCAPE");
        assertTrue(hasText(run("frame"), "Menu key  K"));
        // The menu is still open, so the Escape was taken by the capture rather than closing the
        // screen.
        assertNotNull(line(run("frame"), "screen "));

        // Other tests in the same game press RIGHT_CONTROL, so the binding is set back to it.
        run("click 200 288", "key RIGHT_CONTROL");
        assertTrue(Files.readString(options).contains("key.keyboard.right.control"));
    }

    @Test
    void closingSavesFadesAndLeavesOnATick() throws Exception {
        // The lifetime is set directly on the settings, so finding 1.5 in the file shows that
        // closing the menu with its key saves the settings.
        VisualSettings.get().trails.lifetime = 1.5F;
        run("key RIGHT_CONTROL");
        assertEquals(1.5F, saved("trails").get("lifetime").getAsFloat());
        assertNotNull(line(run("frame"), "screen "));
        // One tick is not enough, because the screen stays up while it fades. After 180 ms more
        // and another tick it is gone.
        run("tick");
        assertNotNull(line(run("frame"), "screen "));
        run("wait 180", "tick");
        assertNull(line(run("frame"), "screen "));
    }
}
