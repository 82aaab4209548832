// Stand-in for Fabric API's LevelExtractionContext: what extraction listeners can read.
package net.fabricmc.fabric.api.client.rendering.v1.level;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.multiplayer.ClientLevel;

public interface LevelExtractionContext {
    DeltaTracker deltaTracker();

    Camera camera();

    ClientLevel level();
}
