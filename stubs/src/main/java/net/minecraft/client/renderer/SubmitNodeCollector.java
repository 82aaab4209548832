// Stand-in for Minecraft's SubmitNodeCollector: where a frame's draws are submitted. Custom
// geometry is written through a callback; models and held items are submitted whole.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public interface SubmitNodeCollector {
    void submitCustomGeometry(PoseStack poseStack, RenderType renderType, CustomGeometryRenderer renderer);

    void submitModel(PoseStack poseStack, LivingEntityRenderState state, RenderType renderType, int tint);

    void submitItem(PoseStack poseStack, ItemStack item, ItemDisplayContext displayContext, int light);

    @FunctionalInterface
    interface CustomGeometryRenderer {
        void render(PoseStack.Pose pose, VertexConsumer consumer);
    }
}
