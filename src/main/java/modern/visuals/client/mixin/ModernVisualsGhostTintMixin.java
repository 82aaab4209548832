/*
 * Overrides the tint and the render type of living entities that the world-effects renderer marks
 * as styled ghosts. The tint is replaced for every such state. The translucent emissive material
 * is used only for player-avatar states that carry a skin, so other ghost states keep the vanilla
 * render type.
 */
package modern.visuals.client.mixin;

import modern.visuals.client.render.WorldEffectsRenderer;

import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LivingEntityRenderer.class)
public abstract class ModernVisualsGhostTintMixin {
    @Inject(method = "getModelTint", at = @At("HEAD"), cancellable = true)
    private void modernVisuals$ghostTint(LivingEntityRenderState state, CallbackInfoReturnable<Integer> callback) {
        if (WorldEffectsRenderer.isStyledGhost(state)) {
            // Setting a return value at HEAD cancels the vanilla tint computation entirely.
            callback.setReturnValue(WorldEffectsRenderer.styledGhostTint(state));
        }
    }

    @Inject(method = "getRenderType", at = @At("HEAD"), cancellable = true)
    private void modernVisuals$ghostMaterial(
            LivingEntityRenderState state,
            boolean bodyVisible,
            boolean translucent,
            boolean glowing,
            CallbackInfoReturnable<RenderType> callback) {
        if (!WorldEffectsRenderer.isStyledGhost(state) || !(state instanceof AvatarRenderState avatar) || avatar.skin == null) {
            return;
        }

        // The skin's body texture is drawn translucent and emissive, regardless of the visibility,
        // translucency and glow flags passed in.
        callback.setReturnValue(RenderTypes.entityTranslucentEmissive(avatar.skin.body().texturePath()));
    }
}
