package modern.visuals.client.mixin;

import modern.visuals.client.render.OutlineController;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.resources.Identifier;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

@Mixin(LevelRenderer.class)
public abstract class ModernVisualsOutlinePostEffectMixin {
    /**
     * Swaps the id LevelRenderer asks the ShaderManager for, so the entity outline pass draws with
     * the glow chain OutlineController picks. With no glow that is still vanilla's entity_outline.
     */
    @ModifyArg(
            method = "renderLevel",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/renderer/ShaderManager;getPostChain(Lnet/minecraft/resources/Identifier;Ljava/util/Set;)Lnet/minecraft/client/renderer/PostChain;"),
            index = 0)
    private Identifier modernVisuals$glowPostEffect(Identifier id) {
        return OutlineController.postEffectId();
    }
}
