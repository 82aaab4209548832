/*
 * Forces the glowing outline on for every entity the outline controller accepts, and leaves the
 * vanilla decision in place for all others.
 */
package modern.visuals.client.mixin;

import modern.visuals.client.render.OutlineController;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Minecraft.class)
public abstract class ModernVisualsOutlineMinecraftMixin {
    @Inject(method = "shouldEntityAppearGlowing", at = @At("HEAD"), cancellable = true)
    private void modernVisuals$enableOutline(Entity entity, CallbackInfoReturnable<Boolean> callback) {
        // Only a true result is forced, so vanilla rules can still make other entities glow.
        if (OutlineController.shouldOutline(entity)) {
            callback.setReturnValue(true);
        }
    }
}
