// Stand-in for Minecraft's LocalPlayer: the player this client controls. Jumping leaves the
// ground with upward motion and gravity brings the player back to the floor's top.
package net.minecraft.client.player;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public class LocalPlayer extends Player {
    private final double floorY;
    private boolean jumping;

    public LocalPlayer(int id, String name, double floorY) {
        super(id, name);
        this.floorY = floorY;
    }

    /** Asks for a jump on the next tick, as holding the jump key does. */
    public void jump() {
        jumping = true;
    }

    @Override
    public void tick() {
        super.tick();
        if (jumping && onGround) {
            deltaMovement = new Vec3(0.0, 0.42, 0.0);
        }
        jumping = false;
        double y = getY() + deltaMovement.y;
        if (y <= floorY) {
            y = floorY;
            deltaMovement = Vec3.ZERO;
            onGround = true;
        } else {
            // Gravity then air drag, per tick.
            deltaMovement = new Vec3(0.0, (deltaMovement.y - 0.08) * 0.98, 0.0);
            onGround = false;
        }
        setPos(getX(), y, getZ());
    }
}
