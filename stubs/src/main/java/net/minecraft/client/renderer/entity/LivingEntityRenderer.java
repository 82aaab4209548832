// Stand-in for Minecraft's LivingEntityRenderer: submitting an entity asks getModelTint and
// getRenderType, then submits the model with them.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Locale;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;

public class LivingEntityRenderer {
    public void submit(LivingEntityRenderState state, PoseStack poseStack, SubmitNodeCollector collector) {
        poseStack.pushPose();
        poseStack.scale(state.scale, state.scale, state.scale);
        int tint = getModelTint(state);
        RenderType renderType = getRenderType(state, true, false, state.outlineColor != 0);
        collector.submitModel(poseStack, state, renderType, tint);
        poseStack.popPose();
    }

    protected int getModelTint(LivingEntityRenderState state) {
        return 0xFFFFFFFF;
    }

    /**
     * The three flags are ignored and the cutout type is always returned, whereas the game can
     * answer a translucent or outline type, or null.
     */
    protected RenderType getRenderType(LivingEntityRenderState state, boolean bodyVisible, boolean translucent, boolean glowing) {
        return RenderTypes.entityCutoutNoCull(texture(state));
    }

    private static Identifier texture(LivingEntityRenderState state) {
        if (state instanceof AvatarRenderState avatar) {
            return avatar.skin != null ? avatar.skin.body().texturePath()
                    : Identifier.withDefaultNamespace("textures/entity/player/wide/steve.png");
        }
        return Identifier.withDefaultNamespace("textures/entity/" + state.entityName.toLowerCase(Locale.ROOT) + ".png");
    }
}
