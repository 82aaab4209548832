// Stand-in for Minecraft's FogType: the fluid the camera is in.
package net.minecraft.world.level.material;

public enum FogType {
    WATER,
    NONE
}
