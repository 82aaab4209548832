/*
 * Suppresses the game's own block-selection outline whenever the mod's block outline setting is
 * on, and leaves the vanilla outline alone otherwise.
 */
package modern.visuals.client.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import modern.visuals.client.config.VisualSettings;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.level.LevelRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LevelRenderer.class)
public abstract class ModernVisualsBlockOutlineMixin {
    @Inject(method = "submitBlockOutline", at = @At("HEAD"), cancellable = true)
    private void modernVisuals$replaceVanillaBlockOutline(
            PoseStack poseStack,
            SubmitNodeCollector collector,
            LevelRenderState levelState,
            CallbackInfo callback) {
        // Cancelling at HEAD skips the whole vanilla outline submission, and the setting is read
        // on every call, so toggling it applies from the next frame.
        if (VisualSettings.get().blockOutline.enabled) {
            callback.cancel();
        }
    }
}
