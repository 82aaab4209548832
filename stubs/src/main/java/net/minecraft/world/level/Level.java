// Stand-in for Minecraft's Level: the world type attack callbacks receive.
package net.minecraft.world.level;

public abstract class Level implements BlockGetter {
}
