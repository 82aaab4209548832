/*
 * Replaces an entity's team colour with the outline controller's animated colour whenever that
 * entity qualifies for an outline, so the outline glow takes that colour.
 */
package modern.visuals.client.mixin;

import modern.visuals.client.render.OutlineController;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Entity.class)
public abstract class ModernVisualsOutlineColorMixin {
    @Inject(method = "getTeamColor", at = @At("HEAD"), cancellable = true)
    private void modernVisuals$outlineColor(CallbackInfoReturnable<Integer> callback) {
        // The double cast lets the mixin treat itself as the target Entity.
        Entity entity = (Entity) (Object) this;
        if (OutlineController.shouldOutline(entity)) {
            callback.setReturnValue(OutlineController.color(entity));
        }
    }
}
