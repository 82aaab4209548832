// Stand-in for Minecraft's LivingEntity: health, hurt time and body rotation.
package net.minecraft.world.entity;

public class LivingEntity extends Entity {
    public int hurtTime;
    private final float maxHealth;
    private float health;

    public LivingEntity(int id, String name, float width, float height, float maxHealth) {
        super(id, name, width, height);
        this.maxHealth = maxHealth;
        this.health = maxHealth;
    }

    public float getHealth() {
        return health;
    }

    public float getMaxHealth() {
        return maxHealth;
    }

    /** Takes damage and starts the 10-tick hurt flash, as a hurt packet does on the client. */
    public void hurt(float amount) {
        health = Math.max(0.0F, health - amount);
        hurtTime = 10;
    }

    @Override
    public boolean isAlive() {
        return super.isAlive() && health > 0.0F;
    }

    public float getPreciseBodyRotation(float partialTick) {
        return getYRot();
    }

    @Override
    public void tick() {
        super.tick();
        if (hurtTime > 0) {
            hurtTime--;
        }
    }
}
