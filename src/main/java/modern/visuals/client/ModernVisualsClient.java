/*
 * Client entry point that prepares the vector renderer, loads the settings, registers the two
 * effect renderers and a key mapping, then hooks the end of every client tick. Each tick first
 * runs a one-time migration of an outdated binding and then drains queued presses of that key,
 * opening the settings screen only when no screen or overlay is showing. The static helpers let
 * other code test a key event against the binding, show its name, or rebind it, and rebinding is
 * written to the game options right away.
 */
package modern.visuals.client;

import com.mojang.blaze3d.platform.InputConstants;

import modern.visuals.client.config.VisualSettings;
import modern.visuals.client.gui.VectorRenderer;
import modern.visuals.client.gui.VisualsScreen;
import modern.visuals.client.render.VisualEffectsRenderer;
import modern.visuals.client.render.WorldEffectsRenderer;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.input.KeyEvent;

import org.lwjgl.glfw.GLFW;

public class ModernVisualsClient implements ClientModInitializer
{
    /**
     * Opens the settings screen and defaults to right control in the misc category; the field is
     * static so the helper methods below share the one registered instance.
     */
    private static final KeyMapping OPEN_GUI = new KeyMapping(
            "key.modern-visuals.open_gui",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_RIGHT_CONTROL,
            KeyMapping.Category.MISC);

    /**
     * In-memory guard so the migration body runs only on the first tick of a session, although the
     * tick callback calls it every tick.
     */
    private static boolean legacyBindingChecked;

    @Override
    public void onInitializeClient()
    {
        VectorRenderer.bootstrap();
        // Forces the settings file to be read, or written with defaults, during initialisation
        // instead of on first use.
        VisualSettings.get();
        VisualEffectsRenderer.register();
        WorldEffectsRenderer.register();
        KeyMappingHelper.registerKeyMapping(OPEN_GUI);

        ClientTickEvents.END_CLIENT_TICK.register(client ->
        {
            migrateLegacyBinding(client);

            // Each queued press is consumed in turn, and the screen and overlay check runs again
            // for each one, so presses made while another screen is open are discarded.
            while (OPEN_GUI.consumeClick())
            {
                if (client.gui.screen() == null && client.gui.overlay() == null)
                {
                    client.gui.setScreen(new VisualsScreen());
                }
            }
        });
    }

    // One-time move of a binding still on the old right shift default over to right control.
    private static void migrateLegacyBinding(Minecraft client)
    {
        if (legacyBindingChecked)
        {
            return;
        }

        legacyBindingChecked = true;
        VisualSettings settings = VisualSettings.get();

        // Persisted flag, so the migration happens at most once across launches and not just once
        // per session.
        if (settings.rightControlDefaultMigrated)
        {
            return;
        }

        // Only a binding still saved as the old right shift default is moved; any other key the
        // player picked is left alone.
        if ("key.keyboard.right.shift".equals(OPEN_GUI.saveString()))
        {
            OPEN_GUI.setKey(InputConstants.Type.KEYSYM.getOrCreate(GLFW.GLFW_KEY_RIGHT_CONTROL));
            // Rebuilds the key lookup so the changed key takes effect before the options are
            // saved.
            KeyMapping.resetMapping();
            client.options.save();
        }

        // Set even when the binding did not match, so a player who later picks right shift on
        // purpose keeps it.
        settings.rightControlDefaultMigrated = true;
        settings.save();
    }

    public static boolean matchesOpenGui(KeyEvent event)
    {
        return OPEN_GUI.matches(event);
    }

    public static String openGuiKeyName()
    {
        return OPEN_GUI.getTranslatedKeyMessage().getString();
    }

    public static void setOpenGuiKey(KeyEvent event)
    {
        // Takes the key from the event, refreshes the lookup and saves options, the same sequence
        // the migration uses.
        OPEN_GUI.setKey(InputConstants.getKey(event));
        KeyMapping.resetMapping();
        Minecraft.getInstance().options.save();
    }
}
