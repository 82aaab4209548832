// Stand-in for Fabric API's LevelExtractionEvents; the mod imports it and takes its extraction
// event from LevelRenderEvents.
package net.fabricmc.fabric.api.client.rendering.v1.level;

public final class LevelExtractionEvents {
    private LevelExtractionEvents() {
    }
}
