// Stand-in for Minecraft's EntityRenderDispatcher: extracts an entity's frame state (players as
// avatars with their skin) and submits living states through the LivingEntityRenderer.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public class EntityRenderDispatcher {
    private final Minecraft minecraft;
    private final LivingEntityRenderer livingRenderer = new LivingEntityRenderer();

    public EntityRenderDispatcher(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public EntityRenderState extractEntity(Entity entity, float partialTick) {
        EntityRenderState state = entity instanceof Player ? new AvatarRenderState()
                : entity instanceof LivingEntity ? new LivingEntityRenderState() : new EntityRenderState();
        Vec3 position = entity.getPosition(partialTick);
        state.entityName = entity.getName().getString();
        state.x = position.x;
        state.y = position.y;
        state.z = position.z;
        state.nameTag = entity instanceof Player ? entity.getName() : null;
        // Light is fixed at full brightness here, while the game reads the block and sky light at
        // the entity's position.
        state.lightCoords = 15728880;
        state.outlineColor = minecraft.shouldEntityAppearGlowing(entity) ? entity.getTeamColor() : 0;
        // Every entity gets the same single shadow piece under its feet, unlike the game, which
        // builds pieces from the blocks beneath.
        state.shadowPieces.add(new EntityRenderState.ShadowPiece(0.0, -0.001, 0.0, 1.0F));
        if (state instanceof AvatarRenderState avatar) {
            PlayerInfo info = minecraft.getConnection().getPlayerInfo(entity.getUUID());
            avatar.skin = info == null ? null : info.getSkin();
        }
        return state;
    }

    public void submit(EntityRenderState state, CameraRenderState camera, double x, double y, double z,
            PoseStack poseStack, SubmitNodeCollector collector) {
        // The stand-in has a renderer for living entities only.
        if (state instanceof LivingEntityRenderState living) {
            poseStack.pushPose();
            poseStack.translate(x, y, z);
            livingRenderer.submit(living, poseStack, collector);
            poseStack.popPose();
        }
    }
}
