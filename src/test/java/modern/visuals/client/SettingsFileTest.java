/*
 * Checks how config/modern-visuals.json is loaded, replaced and repaired, along with the
 * VisualSettings colour helpers. The game is started once over a truncated file. Later cases clear
 * the private static instance field by reflection, so that VisualSettings.get() reads the file
 * again as at start-up. Each case then checks values in memory and, where saving matters, what was
 * written back to disk.
 */
package modern.visuals.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;

import modern.visuals.client.config.VisualSettings;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SettingsFileTest {
    private static Path file;

    @BeforeAll
    static void startWithABrokenFile() throws Exception {
        file = GameHarness.gameDir().resolve("config/modern-visuals.json");
        Files.createDirectories(file.getParent());
        // The text stops after "target": and so is not valid JSON.
        Files.writeString(file, "{ \"target\": ");
        GameHarness.start();
    }

    /** Loads the file again, as a new game start would. */
    private static VisualSettings reload(String content) throws Exception {
        // null deletes the file to act as a missing file; any other content, including "", is
        // written as given.
        if (content == null) {
            Files.deleteIfExists(file);
        } else {
            Files.writeString(file, content);
        }
        // Once the field is null, the next get() builds a new instance from the file, as the first
        // call at start-up did.
        Field instance = VisualSettings.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        return VisualSettings.get();
    }

    private static JsonObject saved() throws Exception {
        return JsonParser.parseString(Files.readString(file)).getAsJsonObject();
    }

    @Test
    void aBrokenFileAtStartIsReplacedByDefaults() throws Exception {
        // The broken file has been overwritten with defaults, which include target style 2.0 and
        // target turned off.
        assertEquals(2.0F, saved().getAsJsonObject("target").get("style").getAsFloat());
        assertFalse(VisualSettings.get().target.enabled);
    }

    @Test
    void missingAndEmptyFilesFallBackToDefaultsAndAreWritten() throws Exception {
        // Runs once with no file and once with an empty one. Both must give defaults in memory,
        // such as hats.maxDistance 48, and a written file with every section, for example
        // itemChange.
        for (String content : new String[]{null, ""}) {
            VisualSettings settings = reload(content);
            assertEquals(48.0F, settings.hats.maxDistance);
            assertTrue(saved().has("itemChange"));
        }
    }

    @Test
    void olderFilesAreRepaired() throws Exception {
        // Each entry is null, out of range or an older form. The asserts below show the repairs:
        // the missing target section is rebuilt, fog values 8, 0 and -1 become 48, 0.35 and 0.85,
        // and glow strength 0 becomes 1.2.
        VisualSettings settings = reload("""
                {"target": null,
                 "fog": {"endDistance": 8, "gradientSpeed": 0, "particleSize": -1},
                 "outlines": {"glowStrength": 0, "cleanGlow": false, "distanceFade": false, "fadeStartDistance": 5},
                 "hats": {"selectionInitialized": false, "style": 2.6, "chineseHat": true},
                 "groundPulse": {"selfModeInitialized": false, "centerOnTarget": true}}
                """);
        assertNotNull(settings.target);
        assertEquals(48.0F, settings.fog.endDistance);
        assertEquals(0.35F, settings.fog.gradientSpeed);
        assertEquals(0.85F, settings.fog.particleSize);
        assertTrue(settings.outlines.cleanGlow && settings.outlines.distanceFade);
        assertEquals(1.2F, settings.outlines.glowStrength);
        assertEquals(20.0F, settings.outlines.fadeStartDistance);
        // Style 2.6 rounds to 3: halo and wings.
        assertFalse(settings.hats.chineseHat);
        assertTrue(settings.hats.halo && settings.hats.wings && settings.hats.selectionInitialized);
        // Centring on the target meant not working on self.
        assertFalse(settings.groundPulse.workOnSelf);
        assertTrue(settings.groundPulse.selfModeInitialized);
    }

    @Test
    void hueColorWrapsHuesAndClampsTheRest() {
        // Hues 1.25 and -0.25 give the same colours as 0.25 and 0.75, so hue wraps by whole turns.
        // Saturation 2, brightness -1 and alpha 3 behave like 1, 0 and 1.
        assertEquals(VisualSettings.hueColor(0.25F, 0.6F, 0.8F, 1.0F), VisualSettings.hueColor(1.25F, 0.6F, 0.8F, 1.0F));
        assertEquals(VisualSettings.hueColor(0.75F, 0.6F, 0.8F, 1.0F), VisualSettings.hueColor(-0.25F, 0.6F, 0.8F, 1.0F));
        assertEquals(VisualSettings.hueColor(0.3F, 1.0F, 0.0F, 1.0F), VisualSettings.hueColor(0.3F, 2.0F, -1.0F, 3.0F));
        // Alpha sits in the top byte, and 0.5 gives 0x80.
        assertEquals(0x80, VisualSettings.hueColor(0.3F, 0.5F, 0.5F, 0.5F) >>> 24);
    }

    @Test
    void paletteCyclingWrapsAndACustomHueMarksTheColoursCustom() throws Exception {
        VisualSettings settings = reload(null);
        // A custom primary hue of 0.3 reaches modules such as fog and marks the colours custom
        // with -1, while fog's secondary hue stays at 0.72.
        settings.setGlobalHue(true, 0.3F);
        assertEquals(-1, settings.colors.paletteIndex);
        assertEquals(0.3F, settings.fog.primaryHue);
        assertEquals(0.72F, settings.fog.secondaryHue);

        // Cycling from -1 goes to palette 0; eight more presses go round to 0 again, because the
        // index wraps at 8.
        settings.cyclePalette();
        assertEquals(0, settings.colors.paletteIndex);
        assertEquals(0.88F, settings.trails.primaryHue);
        for (int press = 0; press < 8; press++) {
            settings.cyclePalette();
        }
        assertEquals(0, settings.colors.paletteIndex);
        assertEquals(0.72F, settings.ghostPlayer.secondaryHue);
    }
}
