// Stand-in for Minecraft's Camera: the eye of the entity it follows, or 4 blocks behind it in
// third person, and the projection the frame is drawn with (70° field of view).
package net.minecraft.client;

import net.minecraft.client.gui.Gui;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class Camera {
    private Vec3 position = Vec3.ZERO;
    private Entity entity;
    private boolean detached;
    private float yRot;
    private FogType fluid = FogType.NONE;

    public void setup(Entity entity, boolean detached, float partialTick) {
        this.entity = entity;
        this.detached = detached;
        this.yRot = entity.getYRot();
        Vec3 eye = entity.getPosition(partialTick).add(0.0, 1.62, 0.0);
        double radians = Math.toRadians(yRot);
        Vec3 forward = new Vec3(-Math.sin(radians), 0.0, Math.cos(radians));
        position = detached ? eye.subtract(forward.scale(4.0)) : eye;
    }

    public Vec3 position() {
        return position;
    }

    public Entity entity() {
        return entity;
    }

    public boolean isDetached() {
        return detached;
    }

    public FogType getFluidInCamera() {
        return fluid;
    }

    public void setFluidInCamera(FogType fluid) {
        this.fluid = fluid;
    }

    /** Turns camera space (looking down -z) into the world; at yaw 0 the camera looks along +z. */
    public Quaternionf rotation() {
        return new Quaternionf().rotationY((float) (Math.PI - Math.toRadians(yRot)));
    }

    public Matrix4f getViewRotationProjectionMatrix(Matrix4f dest) {
        return dest.setPerspective((float) Math.toRadians(70.0), Gui.WIDTH / (float) Gui.HEIGHT, 0.05F, 1024.0F)
                .rotate(rotation().conjugate());
    }
}
