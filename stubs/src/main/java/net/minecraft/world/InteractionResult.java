// Stand-in for Minecraft's InteractionResult: PASS lets an interaction go on to normal handling.
package net.minecraft.world;

public final class InteractionResult {
    public static final InteractionResult PASS = new InteractionResult();

    private InteractionResult() {
    }
}
