/*
 * Decides which living entities get an outline, what colour that outline has and which glow post
 * effect is used, all from the current outline and ghost-player settings. The eligibility test and
 * the colour share one distance fade curve, so outlines that would fade almost to nothing are
 * dropped rather than drawn. Colours pulse between two hues, driven by wall-clock time and the
 * entity id.
 */
package modern.visuals.client.render;

import modern.visuals.client.config.VisualSettings;
import modern.visuals.client.gui.VectorRenderer;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public final class OutlineController {
    private static final Identifier VANILLA_OUTLINE = Identifier.withDefaultNamespace("entity_outline");
    private static final Identifier SUBTLE_GLOW = Identifier.fromNamespaceAndPath("modern-visuals",
            "entity_glow_subtle");
    private static final Identifier SOFT_GLOW = Identifier.fromNamespaceAndPath("modern-visuals",
            "entity_glow_soft");
    private static final Identifier VIVID_GLOW = Identifier.fromNamespaceAndPath("modern-visuals",
            "entity_glow_vivid");
    private static final Identifier INTENSE_GLOW = Identifier.fromNamespaceAndPath("modern-visuals",
            "entity_glow_intense");

    private OutlineController() {
    }

    public static boolean shouldOutline(Entity entity) {
        VisualSettings.Outlines settings = VisualSettings.get().outlines;
        Minecraft client = Minecraft.getInstance();
        // There are no outlines without a local player and level, because distance is measured
        // from the player.
        if (!settings.enabled || !(entity instanceof LivingEntity living) || !living.isAlive()
                || client.player == null || client.level == null) {
            return false;
        }
        if (entity == client.player && !settings.includeSelf) {
            return false;
        }
        if (settings.playersOnly && !(entity instanceof Player)) {
            return false;
        }
        if (settings.targetOnly && !VisualEffectsRenderer.isActiveTarget(entity)) {
            return false;
        }
        double distanceSq = entity.distanceToSqr(client.player);
        // Comparing squared distances avoids a square root for entities that are out of range.
        if (distanceSq > settings.maxDistance * settings.maxDistance) {
            return false;
        }
        // Entities whose fade factor is 0.018 or less are treated as invisible and skipped.
        return !settings.distanceFade || distanceFade(settings, (float) Math.sqrt(distanceSq)) > 0.018F;
    }

    public static int color(Entity entity) {
        VisualSettings.Outlines settings = VisualSettings.get().outlines;
        // Taking nanoTime modulo 120 seconds keeps the float seconds small enough to stay precise.
        float time = (System.nanoTime() % 120_000_000_000L) / 1_000_000_000.0F;
        // The id offset puts neighbouring entities at different points in the pulse.
        float mix = 0.5F + 0.5F * (float) Math.sin(time * settings.animationSpeed * 3.2F + entity.getId() * 0.47F);
        Minecraft client = Minecraft.getInstance();
        float fade = settings.distanceFade && client.player != null
                ? distanceFade(settings, entity.distanceTo(client.player))
                : 1.0F;
        int primary = VisualSettings.hueColor(settings.primaryHue, 0.74F,
                (0.86F + mix * settings.pulse * 0.14F) * fade, 1.0F);
        int secondary = VisualSettings.hueColor(settings.secondaryHue, 0.82F,
                (0.90F + (1.0F - mix) * settings.pulse * 0.10F) * fade, 1.0F);
        int color = VectorRenderer.lerpColor(primary, secondary, mix);
        // A hurt living entity's colour is pulled 72% of the way toward a fixed accent colour.
        if (settings.hurtAccent && entity instanceof LivingEntity living && living.hurtTime > 0) {
            color = VectorRenderer.lerpColor(color, 0xFFFF5BA8, 0.72F);
        }
        // Alpha is stripped because the team colour is plain RGB.
        return color & 0x00FFFFFF;
    }

    public static Identifier postEffectId() {
        VisualSettings settings = VisualSettings.get();
        VisualSettings.Outlines outlines = settings.outlines;
        // Distance fade alone still selects a glow effect, at a fixed strength of 0.45.
        float glow = outlines.enabled && (outlines.cleanGlow || outlines.distanceFade)
                ? (outlines.cleanGlow ? outlines.glowStrength : 0.45F)
                : 0.0F;
        if (settings.ghostPlayer.enabled && settings.ghostPlayer.glow > 0.01F) {
            // Example: ghost glow 0.5 gives 0.55 + 0.675 = 1.225, which picks the vivid effect
            // unless the outline glow is higher.
            glow = Math.max(glow, 0.55F + settings.ghostPlayer.glow * 1.35F);
        }
        if (glow <= 0.0F) {
            return VANILLA_OUTLINE;
        }
        if (glow < 0.70F) {
            return SUBTLE_GLOW;
        }
        if (glow < 1.15F) {
            return SOFT_GLOW;
        }
        if (glow < 1.65F) {
            return VIVID_GLOW;
        }
        return INTENSE_GLOW;
    }

    private static float distanceFade(VisualSettings.Outlines outlines, float distance) {
        // The start is capped half a block below max distance so that the span stays positive.
        float start = Math.min(outlines.fadeStartDistance, outlines.maxDistance - 0.5F);
        if (distance <= start) {
            return 1.0F;
        }
        float span = Math.max(0.5F, outlines.maxDistance - start);
        float progress = Math.max(0.0F, Math.min(1.0F, (distance - start) / span));
        // This smoothstep eases the fade; with fade start 20 and max 40, distance 30 gives
        // progress 0.5 and a factor of 0.5, and distance 35 gives smooth 0.84375 and a factor of
        // about 0.16.
        float smooth = progress * progress * (3.0F - 2.0F * progress);
        return 1.0F - smooth;
    }
}
