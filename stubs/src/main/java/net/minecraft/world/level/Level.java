// Stand-in for Minecraft's Level: the world type attack callbacks receive, the client's own or,
// in single-player, the integrated server's.
package net.minecraft.world.level;

public abstract class Level implements BlockGetter {
    public abstract boolean isClientSide();
}
