/*
 * Checks the menu key through queued key presses. Two quick presses open the menu once and leave
 * it closed after Escape, and a press made while a vanilla overlay is up opens nothing.
 */
package modern.visuals.client;

import static modern.visuals.client.GameHarness.line;
import static modern.visuals.client.GameHarness.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Overlay;

import org.junit.jupiter.api.Test;

class MenuKeyTest {
    @Test
    void rightControlOpensTheMenuAndPressesWhileAScreenIsUpAreDropped() throws Exception {
        // Both presses are queued before the single tick; the first one opens the menu.
        run("key RIGHT_CONTROL", "key RIGHT_CONTROL", "tick");
        assertEquals("screen modern visuals", line(run("frame"), "screen "));

        // The second press was drained while the menu was up; once closed it does not reopen.
        run("key ESCAPE", "wait 200", "tick", "tick");
        // The wait and two ticks let the menu finish closing, so a missing screen line means the
        // second press was not replayed afterwards.
        assertNull(line(run("frame"), "screen "));
    }

    @Test
    void noMenuOverAnOverlay() throws Exception {
        run("tick");
        // An empty anonymous Overlay is enough. The press and its tick both happen while it is
        // set, and clearing it and ticking once more shows that the press was not kept for later.
        Minecraft.getInstance().gui.setOverlay(new Overlay() {
        });
        run("key RIGHT_CONTROL", "tick");
        Minecraft.getInstance().gui.setOverlay(null);
        run("tick");
        assertNull(line(run("frame"), "screen "));
    }
}
