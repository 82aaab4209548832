// Stand-in for Fabric API's HudElementRegistry: HUD layers in drawing order, starting with the
// game's crosshair; a mod's layer can be attached before an existing one.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;

public final class HudElementRegistry {
    private static final Map<Identifier, HudElement> ELEMENTS = new LinkedHashMap<>();

    static {
        // Only the crosshair layer exists in this stub, whereas Fabric API registers every vanilla
        // HUD layer.
        ELEMENTS.put(VanillaHudElements.CROSSHAIR, (graphics, deltaTracker) -> Minecraft.getInstance().gui.extractCrosshair(graphics));
    }

    private HudElementRegistry() {
    }

    public static void attachElementBefore(Identifier beforeThis, Identifier identifier, HudElement element) {
        if (!ELEMENTS.containsKey(beforeThis)) {
            throw new IllegalArgumentException("No HUD element " + beforeThis);
        }
        Map<Identifier, HudElement> reordered = new LinkedHashMap<>();
        for (Map.Entry<Identifier, HudElement> entry : ELEMENTS.entrySet()) {
            if (entry.getKey().equals(beforeThis)) {
                reordered.put(identifier, element);
            }
            reordered.put(entry.getKey(), entry.getValue());
        }
        ELEMENTS.clear();
        ELEMENTS.putAll(reordered);
    }

    public static Map<Identifier, HudElement> elements() {
        return new LinkedHashMap<>(ELEMENTS);
    }
}
