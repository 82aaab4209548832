/*
 * Binds the menu key to right shift in options.txt before the game starts. It then checks that the
 * binding is rewritten to right control, that the migration flag is set, and that right control
 * opens the menu.
 */
package modern.visuals.client;

import static modern.visuals.client.GameHarness.line;
import static modern.visuals.client.GameHarness.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import modern.visuals.client.config.VisualSettings;

import org.junit.jupiter.api.Test;

class LegacyKeyMigrationTest {
    @Test
    void aMenuKeyStillOnRightShiftMovesToRightControlOnce() throws Exception {
        Files.writeString(GameHarness.gameDir().resolve("options.txt"), "key_key.modern-visuals.open_gui:key.keyboard.right.shift\n");
        GameHarness.start();
        // The rewrite is only checked after this tick, when the file and the flag must both show
        // it.
        run("tick");

        assertTrue(Files.readString(GameHarness.gameDir().resolve("options.txt"))
                .contains("key_key.modern-visuals.open_gui:key.keyboard.right.control"));
        assertTrue(VisualSettings.get().rightControlDefaultMigrated);
        run("key RIGHT_CONTROL", "tick");
        assertEquals("screen modern visuals", line(run("frame"), "screen "));
    }
}
