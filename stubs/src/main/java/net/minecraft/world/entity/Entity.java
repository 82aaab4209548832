// Stand-in for Minecraft's Entity: position with the previous tick's position kept for
// interpolation, motion, a bounding box, and the team colour the outline pass reads.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class Entity {
    private final int id;
    private final String name;
    private final UUID uuid;
    private final float width;
    private final float height;
    private double x;
    private double y;
    private double z;
    private double xo;
    private double yo;
    private double zo;
    private float yRot;
    protected Vec3 deltaMovement = Vec3.ZERO;
    protected boolean onGround = true;

    public Entity(int id, String name, float width, float height) {
        this.id = id;
        this.name = name;
        this.uuid = UUID.nameUUIDFromBytes(name.getBytes());
        this.width = width;
        this.height = height;
    }

    public int getId() {
        return id;
    }

    /** Nothing leaves the stand-in world. */
    public boolean isRemoved() {
        return false;
    }

    public boolean isAlive() {
        return true;
    }

    public Vec3 position() {
        return new Vec3(x, y, z);
    }

    public Vec3 getPosition(float partialTick) {
        return new Vec3(xo + (x - xo) * partialTick, yo + (y - yo) * partialTick, zo + (z - zo) * partialTick);
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    /** Moves the entity; the previous position stays until the next tick, as after a move packet. */
    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** Places the entity with no interpolation from where it was. */
    public void moveTo(double x, double y, double z) {
        setPos(x, y, z);
        xo = x;
        yo = y;
        zo = z;
    }

    public float getBbWidth() {
        return width;
    }

    public float getBbHeight() {
        return height;
    }

    public AABB getBoundingBox() {
        return new AABB(x - width / 2.0, y, z - width / 2.0, x + width / 2.0, y + height, z + width / 2.0);
    }

    public double distanceToSqr(Entity other) {
        return position().distanceToSqr(other.position());
    }

    public float distanceTo(Entity other) {
        return (float) Math.sqrt(distanceToSqr(other));
    }

    public Component getName() {
        return Component.literal(name);
    }

    public UUID getUUID() {
        return uuid;
    }

    public boolean onGround() {
        return onGround;
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    /** White unless a team colours the entity; the outline pass draws glowing entities in it. */
    public int getTeamColor() {
        return 0xFFFFFF;
    }

    /** The glowing effect; nothing in the stand-in world has it. */
    public boolean isCurrentlyGlowing() {
        return false;
    }

    public void tick() {
        xo = x;
        yo = y;
        zo = z;
    }
}
