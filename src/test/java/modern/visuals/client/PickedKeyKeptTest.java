/*
 * Starts the game with the menu key already bound to K. Checks that the right-control migration
 * leaves options.txt exactly as written, still marks itself done, and that K opens the menu.
 */
package modern.visuals.client;

import static modern.visuals.client.GameHarness.line;
import static modern.visuals.client.GameHarness.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import modern.visuals.client.config.VisualSettings;

import org.junit.jupiter.api.Test;

class PickedKeyKeptTest {
    @Test
    void aKeyThePlayerPickedIsNeverMoved() throws Exception {
        Path options = GameHarness.gameDir().resolve("options.txt");
        Files.writeString(options, "key_key.modern-visuals.open_gui:key.keyboard.k\n");
        GameHarness.start();
        // Two ticks give the migration more than one chance to run. The file must still hold
        // exactly the one line written above.
        run("tick", "tick");

        assertEquals("key_key.modern-visuals.open_gui:key.keyboard.k\n", Files.readString(options));
        assertTrue(VisualSettings.get().rightControlDefaultMigrated);
        run("key K", "tick");
        assertEquals("screen modern visuals", line(run("frame"), "screen "));
    }
}
