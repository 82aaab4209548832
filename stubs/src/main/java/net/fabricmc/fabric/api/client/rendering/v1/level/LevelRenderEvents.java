// Stand-in for Fabric API's LevelRenderEvents: after the level's frame state is extracted, and
// while its submits are collected.
package net.fabricmc.fabric.api.client.rendering.v1.level;

import net.fabricmc.fabric.api.event.Event;

public final class LevelRenderEvents {
    public static final Event<EndExtraction> END_EXTRACTION = new Event<>();
    public static final Event<CollectSubmits> COLLECT_SUBMITS = new Event<>();

    private LevelRenderEvents() {
    }

    @FunctionalInterface
    public interface EndExtraction {
        void endExtraction(LevelExtractionContext context);
    }

    @FunctionalInterface
    public interface CollectSubmits {
        void collectSubmits(LevelRenderContext context);
    }
}
