// Stand-in for Minecraft's InteractionResult: whether an interaction goes on to normal handling.
package net.minecraft.world;

public final class InteractionResult {
    public static final InteractionResult PASS = new InteractionResult("pass");
    public static final InteractionResult SUCCESS = new InteractionResult("success");
    public static final InteractionResult FAIL = new InteractionResult("fail");

    private final String name;

    private InteractionResult(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
