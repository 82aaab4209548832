// Stand-in for Minecraft's EntityHitResult: an attack that met an entity.
package net.minecraft.world.phys;

public class EntityHitResult extends HitResult {
    @Override
    public Type getType() {
        return Type.ENTITY;
    }
}
