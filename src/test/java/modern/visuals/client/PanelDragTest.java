/*
 * Drags the menu panel by its header and follows its title, "modern visuals", which reaches its
 * place over several frames because the panel moves on a spring. Checks that the cards move with
 * the panel and that a drag far off screen is clamped inside it. Also checks that the place is
 * kept after the menu is closed and reopened, and that on a 300 by 200 screen the panel fills the
 * screen and ignores drags.
 */
package modern.visuals.client;

import static modern.visuals.client.GameHarness.line;
import static modern.visuals.client.GameHarness.openMenu;
import static modern.visuals.client.GameHarness.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import modern.visuals.client.config.VisualSettings;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Test;

class PanelDragTest {
    /** Draws frames while the panel's spring carries it, until the title reaches the place given. */
    private static void assertTitleSettlesAt(String position) throws Exception {
        // Draws up to 120 frames 40 ms apart, about 4.8 s, and stops as soon as the title line
        // matches. Otherwise the assertion reports the last line it saw.
        String title = null;
        for (int step = 0; step < 120 && !("text \"modern visuals\" at " + position).equals(title); step++) {
            title = line(run("wait 40", "frame"), "text \"modern visuals\"");
        }
        assertEquals("text \"modern visuals\" at " + position, title);
    }

    @Test
    void theHeaderDragsThePanelWhichStaysOnScreenAndWhereItWasLeft() throws Exception {
        GameHarness.run();
        Minecraft.getInstance().gui.setScreen(null);
        openMenu();
        assertTitleSettlesAt("181 73");

        // The grab at 300 70 and drop at 350 100 is 50 right and 30 down, so the title goes from
        // 181 73 to 231 103.
        run("click 300 70", "drag 350 100", "release 350 100");
        assertTitleSettlesAt("231 103");
        // The cards moved with it: the first card is now 50 right and 30 down.
        run("click 258 160");
        assertTrue(VisualSettings.get().target.enabled);

        // The drop at 900 500 is far beyond the bottom-right corner, so the panel stops at the
        // clamp.
        run("click 300 100", "drag 900 500", "release 900 500");
        // Clamped 8 units (6 px) inside the bottom-right corner.
        assertTitleSettlesAt("321 128");

        // The menu key closes the menu, and the wait and tick let it finish. Reopening must then
        // show the clamped place, not the starting place.
        run("key RIGHT_CONTROL", "wait 200", "tick");
        openMenu();
        assertTitleSettlesAt("321 128");
    }

    @Test
    void onASmallScreenThePanelFillsItAndDoesNotMove() throws Exception {
        Minecraft.getInstance().gui.setScreen(null);
        openMenu();
        // Re-initialising the open screen at 300 by 200 lays it out for a small screen. The drag
        // to 0 0 then leaves the title at 41 17.
        Minecraft.getInstance().gui.screen().init(Minecraft.getInstance(), 300, 200);
        run("frame", "click 100 10", "drag 0 0", "release 0 0");
        assertTitleSettlesAt("41 17");
    }
}
