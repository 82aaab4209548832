// Stand-in for Minecraft's ItemInHandRenderer: the first-person held item, placed at the right
// arm's offset and then submitted by renderItem with the pose it was given.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class ItemInHandRenderer {
    public void renderHandsWithItems(PoseStack poseStack, SubmitNodeCollector collector, Player player, int light) {
        poseStack.pushPose();
        poseStack.translate(0.56, -0.52, -0.72);
        renderItem(player, player.getMainHandItem(), ItemDisplayContext.FIRST_PERSON_RIGHT_HAND, poseStack, collector, light);
        poseStack.popPose();
    }

    public void renderItem(LivingEntity entity, ItemStack item, ItemDisplayContext displayContext, PoseStack poseStack,
            SubmitNodeCollector collector, int light) {
        collector.submitItem(poseStack, item, displayContext, light);
    }
}
