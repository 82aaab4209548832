/*
 * Recolours and re-ranges the world fog after vanilla fog setup has built its fog data, but only
 * when the mod's fog setting is on and the camera is not inside any fluid. The colour blends
 * between two hue-based colours by a factor that oscillates with game time and camera height. The
 * fog distances shrink as density rises.
 */
package modern.visuals.client.mixin;

import modern.visuals.client.config.VisualSettings;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.fog.FogData;
import net.minecraft.client.renderer.fog.FogRenderer;
import net.minecraft.world.level.material.FogType;

import org.joml.Vector4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(FogRenderer.class)
public abstract class ModernVisualsFogMixin {
    @Inject(
            method = "setupFog",
            at = @At("RETURN"))
    private void modernVisuals$applyWorldFog(Camera camera, int renderDistance, DeltaTracker deltaTracker,
            float skyDarkness, ClientLevel level, CallbackInfoReturnable<FogData> callback) {
        VisualSettings.Fog settings = VisualSettings.get().fog;
        // Any camera fog type other than NONE keeps the values vanilla computed.
        if (!settings.enabled || camera.getFluidInCamera() != FogType.NONE) {
            return;
        }

        FogData fog = callback.getReturnValue();
        float delta = deltaTracker.getGameTimeDeltaPartialTick(false);
        // Game ticks plus the partial tick, divided by 20 ticks per second, give smooth time in
        // seconds.
        float time = (level.getGameTime() + delta) / 20.0F;
        // The mix factor stays within 0 to 1, so the blend below never leaves the segment between
        // the two colours.
        float mix = 0.5F + 0.5F * (float) Math.sin(time * settings.gradientSpeed * 0.72F + camera.position().y * 0.035F);
        int primary = VisualSettings.hueColor(settings.primaryHue, 0.60F, 0.58F, 1.0F);
        int secondary = VisualSettings.hueColor(settings.secondaryHue, 0.72F, 0.42F, 1.0F);
        Vector4f a = rgb(primary);
        Vector4f b = rgb(secondary);
        fog.color.set(
                a.x + (b.x - a.x) * mix,
                a.y + (b.y - a.y) * mix,
                a.z + (b.z - a.z) * mix,
                1.0F);

        float density = clamp(settings.density, 0.0F, 1.0F);
        // Example: start 10, end 100, density 0.5 gives end = max(12, 100 × 0.69) = 69; density 1
        // gives 38; end never drops below start + 2.
        float end = Math.max(settings.startDistance + 2.0F, settings.endDistance * (1.0F - density * 0.62F));
        // Because end is at least start + 2, start always stays strictly below end.
        float start = Math.min(settings.startDistance, end - 1.0F);
        fog.environmentalStart = start;
        fog.environmentalEnd = end;
        fog.renderDistanceStart = start;
        fog.renderDistanceEnd = end;
        // Sky and cloud fog end slightly farther out than terrain fog.
        fog.skyEnd = end * 1.18F;
        fog.cloudEnd = end * 1.08F;
    }

    /**
     * Unpacks the low 24 bits as red, green and blue in 0 to 1, ignores any alpha byte and sets w
     * to 1.
     */
    private static Vector4f rgb(int color) {
        return new Vector4f(
                ((color >> 16) & 255) / 255.0F,
                ((color >> 8) & 255) / 255.0F,
                (color & 255) / 255.0F,
                1.0F);
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }
}
