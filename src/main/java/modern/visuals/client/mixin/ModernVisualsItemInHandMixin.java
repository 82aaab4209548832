/*
 * Adds a configurable offset, rotation, scale and idle sway to items held in first person. The
 * HEAD hook pushes a pose and applies the transform, and the RETURN hook pops it again. A flag on
 * the renderer links the two hooks so the pose stack stays balanced. The sway phase advances with
 * wall-clock time between calls and is shared by both hands.
 */
package modern.visuals.client.mixin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import modern.visuals.client.config.VisualSettings;

import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ItemInHandRenderer.class)
public abstract class ModernVisualsItemInHandMixin {
    /**
     * Set at HEAD and cleared at RETURN, it tells the RETURN hook whether a pose was pushed.
     */
    @Unique
    private boolean modernVisuals$transformedItem;

    @Unique
    private double modernVisuals$animationPhase;

    /**
     * Zero means there was no earlier call, so the first frame adds no phase.
     */
    @Unique
    private long modernVisuals$lastAnimationAt;

    @Inject(method = "renderItem", at = @At("HEAD"))
    private void modernVisuals$beginItemViewmodel(
            LivingEntity entity,
            ItemStack item,
            ItemDisplayContext displayContext,
            PoseStack poseStack,
            SubmitNodeCollector collector,
            int light,
            CallbackInfo callback) {
        VisualSettings.ItemChange settings = VisualSettings.get().itemChange;
        modernVisuals$transformedItem = settings.enabled && !item.isEmpty()
                && (displayContext == ItemDisplayContext.FIRST_PERSON_RIGHT_HAND
                        || displayContext == ItemDisplayContext.FIRST_PERSON_LEFT_HAND);
        if (!modernVisuals$transformedItem) {
            return;
        }

        poseStack.pushPose();
        // Mirrors the horizontal offset and the Y and Z rotations for the left hand.
        float side = displayContext == ItemDisplayContext.FIRST_PERSON_LEFT_HAND ? -1.0F : 1.0F;
        long now = System.nanoTime();
        if (modernVisuals$lastAnimationAt != 0L) {
            // Elapsed seconds are clamped to 0 to 0.05, so a long pause or a backward clock step
            // moves the phase by at most 0.05 × speed × 2.2.
            double delta = Math.min(0.05, Math.max(0.0, (now - modernVisuals$lastAnimationAt) / 1_000_000_000.0));
            modernVisuals$animationPhase += delta * settings.animationSpeed * 2.2;
            // Wrapping at 2π leaves the sines and cosines unchanged but stops the phase from
            // growing without bound.
            if (modernVisuals$animationPhase > Math.PI * 2.0) {
                modernVisuals$animationPhase %= Math.PI * 2.0;
            }
        }
        modernVisuals$lastAnimationAt = now;

        float phase = (float) modernVisuals$animationPhase;
        float motion = settings.animationAmount;
        // The sway adds a sideways cosine of up to 0.035 × amount and a vertical sine of up to
        // 0.065 × amount; with amount 1 and phase π/2 the item rises by 0.065.
        poseStack.translate(
                settings.translateX * side + Math.cos(phase * 0.73F) * motion * 0.035F,
                settings.translateY + Math.sin(phase) * motion * 0.065F,
                settings.translateZ);
        poseStack.mulPose(Axis.XP.rotationDegrees(settings.rotateX));
        poseStack.mulPose(Axis.YP.rotationDegrees(settings.rotateY * side));
        poseStack.mulPose(Axis.ZP.rotationDegrees(
                settings.rotateZ * side + (float) Math.sin(phase * 0.82F) * motion * 7.0F * side));
        // Scale is multiplied in last, so it resizes the item without scaling the offsets applied
        // above.
        poseStack.scale(settings.scale, settings.scale, settings.scale);
    }

    @Inject(method = "renderItem", at = @At("RETURN"))
    private void modernVisuals$endItemViewmodel(
            LivingEntity entity,
            ItemStack item,
            ItemDisplayContext displayContext,
            PoseStack poseStack,
            SubmitNodeCollector collector,
            int light,
            CallbackInfo callback) {
        if (modernVisuals$transformedItem) {
            poseStack.popPose();
            modernVisuals$transformedItem = false;
        }
    }
}
