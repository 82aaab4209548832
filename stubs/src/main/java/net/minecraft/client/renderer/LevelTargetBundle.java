// Stand-in for Minecraft's LevelTargetBundle: the render targets a post chain may write.
package net.minecraft.client.renderer;

import java.util.Set;

import net.minecraft.resources.Identifier;

public final class LevelTargetBundle {
    public static final Identifier ENTITY_OUTLINE_TARGET_ID = Identifier.withDefaultNamespace("entity_outline");
    public static final Set<Identifier> OUTLINE_TARGETS = Set.of(ENTITY_OUTLINE_TARGET_ID);

    private LevelTargetBundle() {
    }
}
