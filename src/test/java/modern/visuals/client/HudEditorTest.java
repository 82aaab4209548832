/*
 * Drives the HUD position editor through typed clicks and checks it in three ways: the drawn place
 * of the target preview, the fractions stored in VisualSettings, and the value written to
 * config/modern-visuals.json. It then tries three ways out of the editor, a click at 599 22,
 * Escape and the menu key, and expects each to land back on the menu. Last, it checks that the
 * real health panel is drawn where the preview was dropped. The test reads VisualSettings.get()
 * from the one game this JVM runs, so it sees the values the editor has just changed.
 */
package modern.visuals.client;

import static modern.visuals.client.GameHarness.line;
import static modern.visuals.client.GameHarness.openMenu;
import static modern.visuals.client.GameHarness.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;

import modern.visuals.client.config.VisualSettings;

import org.junit.jupiter.api.Test;

class HudEditorTest {
    @Test
    void thePreviewIsDraggedSavedAndTheEditorReturnsToTheMenu() throws Exception {
        openMenu();
        // From the open menu, the click at 403 81 opens the editor. Before any drag, the preview's
        // label sits at 551 315.
        run("click 403 81");
        assertEquals("screen HUD position editor", line(run("frame"), "screen "));
        assertEquals("text \"Target preview\" at 551 315", line(run("frame"), "text \"Target preview\""));

        // Grabbed 55 px right of its left edge and 22 px below its top, and dropped at the centre.
        run("click 560 330", "drag 320 180", "release 320 180");
        // The drop moves the cursor 240 left and 150 up, from 560 330 to 320 180, and the label
        // moves by the same amount, from 551 315 to 311 165.
        assertEquals("text \"Target preview\" at 311 165", line(run("frame"), "text \"Target preview\""));
        VisualSettings.HealthHud hud = VisualSettings.get().healthHud;
        // Stored as the preview's centre over the screen size.
        assertEquals(0.5151F, hud.horizontalPosition, 0.0005F);
        // On the 640 by 360 screen, 0.5151 puts the centre near x 330 and 0.5024 puts it near y
        // 181.
        assertEquals(0.5024F, hud.verticalPosition, 0.0005F);
        JsonObject saved = JsonParser.parseString(Files.readString(GameHarness.gameDir().resolve("config/modern-visuals.json")))
                .getAsJsonObject().getAsJsonObject("healthHud");
        // The file already holds the same float here, so the drag saved the settings before this
        // read.
        assertEquals(hud.horizontalPosition, saved.get("horizontalPosition").getAsFloat());

        // Each exit must show the menu again. The click at 403 81 then re-enters the editor, so
        // the next exit also starts from the editor.
        for (String back : new String[]{"click 599 22", "key ESCAPE", "key RIGHT_CONTROL"}) {
            run(back);
            assertTrue(line(run("frame"), "screen ").startsWith("screen modern visuals"), back);
            run("click 403 81");
        }

        // The health panel itself now sits where the preview was left.
        hud.enabled = true;
        // The panel is switched on directly in the settings, and the menu is closed before entity
        // 3 is attacked. The Zombie's name must then be drawn at 311 165, the preview's dropped
        // place.
        run("key ESCAPE", "key RIGHT_CONTROL", "wait 200", "tick", "attack 3");
        assertTrue(line(GameHarness.frame(), "hud modern-visuals:visual_effects").contains("text \"Zombie\" at 311 165"));
    }
}
