/*
 * Tracks the entity the local player last attacked and, on each HUD frame, draws a spinning
 * reticle projected around it and a health panel, each fading over its own configured duration.
 * The attack callback records the target's id and hit time in static fields and spawns world
 * effects through WorldEffectsRenderer. The HUD element reads that state through targetState,
 * projects world points to GUI coordinates with Projection, queues shapes on a VectorRenderer and
 * flushes them. It then draws the panel's text and head from a HealthTextState. isActiveTarget
 * lets other code query the same shared state.
 */
package modern.visuals.client.render;

import java.util.Locale;

import modern.visuals.client.config.VisualSettings;
import modern.visuals.client.gui.PlayerHeadRenderer;
import modern.visuals.client.gui.VectorRenderer;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector4f;

public final class VisualEffectsRenderer {
    /**
     * Key under which the HUD layer is attached in register.
     */
    private static final Identifier HUD_ID = Identifier.fromNamespaceAndPath("modern-visuals", "visual_effects");

    /**
     * Id of the current target, or -1 when there is none; targetState resets it to -1 once both
     * effect durations have passed.
     */
    private static int targetEntityId = -1;
    /**
     * System.nanoTime of the local player's last hit; 0 means no hit yet, and both isActiveTarget
     * and targetState treat it that way.
     */
    private static long targetHitAt;
    /**
     * Id of the entity whose health animatedHealth follows; a different id makes drawHealthHud
     * snap instead of ease.
     */
    private static int animatedHealthTarget = -1;
    /**
     * Displayed health fraction in 0..1, eased each frame toward the real fraction.
     */
    private static float animatedHealth = 1f;
    /**
     * Time of the previous HUD frame, used to derive the easing step.
     */
    private static long lastHudFrame = System.nanoTime();

    private VisualEffectsRenderer() {
    }

    /**
     * Call once during client setup; both registrations are global and would stack if repeated.
     */
    public static void register() {
        AttackEntityCallback.EVENT.register((player, level, hand, entity, hitResult) -> {
            // In single-player the integrated server reports each attack again on its own thread.
            if (!level.isClientSide()) return InteractionResult.PASS;
            var client = Minecraft.getInstance();
            // Only the local player's attacks set the target, but the world effects spawn for
            // every attack this callback reports on the client.
            if (player == client.player) {
                // A new hit on the same entity resets elapsed time to zero, so both fades restart
                // from full.
                targetEntityId = entity.getId();
                targetHitAt = System.nanoTime();
            }
            WorldEffectsRenderer.spawnHit(entity);
            WorldEffectsRenderer.spawnGroundPulse(entity);
            WorldEffectsRenderer.spawnGhost(entity);
            return InteractionResult.PASS;
        });

        // The layer is placed before the vanilla crosshair in HUD order, so the crosshair draws
        // over it.
        HudElementRegistry.attachElementBefore(VanillaHudElements.CROSSHAIR, HUD_ID, VisualEffectsRenderer::extractRenderState);
    }

    /**
     * True only while the entity is the recorded target and less than target.duration has passed.
     * It ignores the health HUD duration and the enabled and playersOnly flags. With duration 2.0,
     * a hit 1.5 s ago gives true and one 2.0 s ago gives false.
     */
    public static boolean isActiveTarget(Entity entity) {
        if (entity == null || entity.getId() != targetEntityId || targetHitAt == 0) return false;
        float elapsed = (System.nanoTime() - targetHitAt) / 1_000_000_000f;
        return elapsed < VisualSettings.get().target.duration;
    }

    /**
     * Per-frame HUD callback: the reticle and the panel shapes are queued first, and the panel
     * text is drawn only after the flush.
     */
    private static void extractRenderState(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        Minecraft client = Minecraft.getInstance();
        if (client.level == null || client.player == null) return;
        VisualSettings settings = VisualSettings.get();

        long now = System.nanoTime();
        // Frame time is capped at 0.05 s, so after a one-second stall the health bar moves as if
        // only 0.05 s had passed instead of jumping.
        float delta = Math.min(0.05f, (now - lastHudFrame) / 1_000_000_000f);
        lastHudFrame = now;
        // Wraps every 240 s to keep float precision for the sine pulse and rotation; the animation
        // phase jumps once at each wrap.
        float seconds = (now % 240_000_000_000L) / 1_000_000_000f;
        // Used to interpolate the target's position between ticks so the reticle doesn't jitter.
        float partialTick = deltaTracker.getGameTimeDeltaPartialTick(true);

        // May clear the target as a side effect when it has expired.
        TargetState target = targetState(client, now, partialTick);
        VectorRenderer vector = new VectorRenderer(graphics);
        float targetProgress = target == null ? 0f : effectFade(target.elapsed, settings.target.duration);
        if (target != null && settings.target.enabled && targetProgress > 0f && (!settings.target.playersOnly || target.entity instanceof Player)) {
            drawTarget(vector, new Projection(client, graphics.guiWidth(), graphics.guiHeight()), target, settings.target, seconds, targetProgress);
        }

        HealthTextState healthText = null;
        // The panel uses its own duration with the same elapsed time, so it can outlast the
        // reticle or end before it.
        float healthProgress = target == null ? 0f : effectFade(target.elapsed, settings.healthHud.duration);
        if (target != null && target.entity instanceof LivingEntity living
                && settings.healthHud.enabled && healthProgress > 0f && (!settings.healthHud.playersOnly || living instanceof Player)) {
            healthText = drawHealthHud(vector, graphics, client, living, healthProgress, settings.healthHud, delta);
        }
        // Emitting the shapes first means the text drawn afterwards lands on top of the panel
        // background.
        vector.flush();
        if (healthText != null) drawHealthText(graphics, healthText);
    }

    /**
     * Returns null when there is no target, when it has expired, or when the entity is missing or
     * removed from the client level. Expiry uses the longer of the two durations: with target 1.5
     * and health 3.0, a hit 2 s ago still yields a state. Its reticle fade is 0, but the panel
     * still draws. Only the id is cleared; targetHitAt keeps its value.
     */
    private static TargetState targetState(Minecraft client, long now, float partialTick) {
        if (targetEntityId < 0 || targetHitAt == 0) return null;
        var settings = VisualSettings.get();
        float elapsed = (now - targetHitAt) / 1_000_000_000f;
        float maxDuration = Math.max(settings.target.duration, settings.healthHud.duration);
        if (elapsed >= maxDuration) {
            targetEntityId = -1;
            return null;
        }
        Entity entity = client.level.getEntity(targetEntityId);
        if (entity == null || entity.isRemoved()) return null;
        // The partial-tick position is the entity's feet, which drawTarget offsets upward by
        // bounding-box height.
        return new TargetState(entity, entity.getPosition(partialTick), elapsed);
    }

    private static void drawTarget(
            VectorRenderer vector,
            Projection projection,
            TargetState target,
            VisualSettings.Target settings,
            float seconds,
            float visibility
    ) {
        Entity entity = target.entity;
        // The centre sits at 54% of the bounding-box height; the head and feet points give the
        // projected height that sizes the reticle.
        ScreenPoint center = projection.project(target.position.add(0, entity.getBbHeight() * 0.54, 0));
        ScreenPoint head = projection.project(target.position.add(0, entity.getBbHeight(), 0));
        ScreenPoint feet = projection.project(target.position);
        // Skips the frame if any point falls behind the camera or the centre is well outside the
        // screen.
        if (center == null || head == null || feet == null || !center.nearScreen(projection.width, projection.height)) return;

        float projectedHeight = Math.abs(feet.y - head.y);
        // With pulse 0.1 the radius scale swings between 0.9 and 1.1, one cycle about every 0.98 s
        // (2π / 6.4).
        float pulse = 1f + (float) Math.sin(seconds * 6.4f) * settings.pulse;
        // A target 100 px tall on screen with size 1 and pulse 1 gives 34 px; at 200 px it would
        // be 68, clamped to 58.
        float radius = clamp(projectedHeight * 0.34f * settings.size * pulse, 11f, 58f);
        // spinSpeed is degrees per second; the constant is π/180, turning it into radians.
        float rotation = seconds * settings.spinSpeed * 0.017453292f;
        // Fade visibility is folded into the colour alpha, so every shape of the reticle fades
        // together.
        int primary = VisualSettings.hueColor(settings.primaryHue, 0.66f, 1.0f, settings.opacity * visibility);
        int secondary = VisualSettings.hueColor(settings.secondaryHue, 0.82f, 0.96f, settings.opacity * visibility);
        float thickness = settings.thickness;
        // The float style is rounded and clamped, so 2.6 selects 3, 7 selects 4 and -1 selects 0.
        int style = Math.max(0, Math.min(4, Math.round(settings.style)));

        switch (style) {
            case 0 -> drawOrbitTarget(vector, center.x, center.y, radius, rotation, thickness, primary, secondary, settings.glow);
            case 1 -> drawBracketTarget(vector, center.x, center.y, radius, rotation, thickness, primary, secondary, settings.glow);
            case 2 -> drawRuneTarget(vector, center.x, center.y, radius, rotation, thickness, primary, secondary, settings.glow);
            case 3 -> drawMinimalTarget(vector, center.x, center.y, radius, rotation, thickness, primary, secondary, settings.glow);
            case 4 -> drawBurstTarget(vector, center.x, center.y, radius, rotation, thickness, primary, secondary, settings.glow);
            default -> drawOrbitTarget(vector, center.x, center.y, radius, rotation, thickness, primary, secondary, settings.glow);
        }
    }

    /**
     * Draws four gapped outer arcs, a counter-rotating inner ring, four chevron locks on the
     * diagonals, three orbiting dots and a small centre arc with a diamond.
     */
    private static void drawOrbitTarget(
            VectorRenderer vector, float x, float y, float radius, float rotation,
            float thickness, int primary, int secondary, float glow
    ) {
        for (int quadrant = 0; quadrant < 4; quadrant++) {
            // Each arc sweeps 0.82 rad out of a 1.571 rad quadrant, leaving a 0.75 rad gap;
            // colours alternate by quadrant parity.
            float start = rotation + quadrant * (float) (Math.PI / 2.0) + 0.16f;
            int color = (quadrant & 1) == 0 ? primary : secondary;
            drawArc(vector, x, y, radius, start, 0.82f, 7, thickness, color, glow);
        }

        // Negative and slower, so the inner ring turns against the outer one at 72% speed.
        float innerRotation = -rotation * 0.72f;
        for (int quadrant = 0; quadrant < 4; quadrant++) {
            drawArc(vector, x, y, radius * 0.62f, innerRotation + quadrant * (float) (Math.PI / 2.0) + 0.38f,
                    0.56f, 5, Math.max(0.7f, thickness * 0.72f),
                    (quadrant & 1) == 0 ? secondary : primary, glow * 0.58f);
        }

        float lockRadius = radius * 0.80f;
        float lockSize = radius * 0.16f;
        for (int corner = 0; corner < 4; corner++) {
            float angle = innerRotation * 0.45f + (float) Math.PI / 4f + corner * (float) (Math.PI / 2.0);
            float cx = x + (float) Math.cos(angle) * lockRadius;
            float cy = y + (float) Math.sin(angle) * lockRadius;
            // (tx, ty) is the tangent and (nx, ny) the outward normal; both lines of a lock leave
            // its point inward by 0.48 size and sideways in opposite directions, forming a V that
            // points outward.
            float tx = -(float) Math.sin(angle);
            float ty = (float) Math.cos(angle);
            float nx = (float) Math.cos(angle);
            float ny = (float) Math.sin(angle);
            int color = (corner & 1) == 0 ? primary : secondary;
            vector.line(cx, cy, cx - tx * lockSize - nx * lockSize * 0.48f, cy - ty * lockSize - ny * lockSize * 0.48f, thickness, color);
            vector.line(cx, cy, cx + tx * lockSize - nx * lockSize * 0.48f, cy + ty * lockSize - ny * lockSize * 0.48f, thickness, color);
        }

        // Three dots 120° apart turn 1.38 times as fast as the rings, at 1.08, 1.115 and 1.15
        // times the radius so they don't overlap.
        for (int i = 0; i < 3; i++) {
            float angle = rotation * 1.38f + i * (float) (Math.PI * 2.0 / 3.0);
            float orbitRadius = radius * (1.08f + i * 0.035f);
            float px = x + (float) Math.cos(angle) * orbitRadius;
            float py = y + (float) Math.sin(angle) * orbitRadius;
            int color = i == 1 ? secondary : primary;
            vector.circle(px, py, Math.max(1f, thickness * 0.92f), color);
            // A second, wider circle at 13% of glow acts as each dot's halo.
            vector.circle(px, py, Math.max(2f, thickness * 2.3f), VectorRenderer.multiplyAlpha(color, glow * 0.13f));
        }

        // A 5.45 rad sweep leaves a gap of about 0.83 rad in the small centre ring.
        drawArc(vector, x, y, radius * 0.23f, innerRotation, 5.45f, 20, Math.max(0.65f, thickness * 0.62f),
                VectorRenderer.multiplyAlpha(primary, 0.70f), glow * 0.30f);
        vector.diamond(x, y, Math.max(1.6f, radius * 0.045f), 0xEEFFFFFF);
    }

    /**
     * Four corner brackets on the diagonals turn slowly at 28% speed, around a counter-rotating
     * inner arc and a white centre dot.
     */
    private static void drawBracketTarget(
            VectorRenderer vector, float x, float y, float radius, float rotation,
            float thickness, int primary, int secondary, float glow
    ) {
        float arm = radius * 0.34f;
        for (int corner = 0; corner < 4; corner++) {
            float angle = rotation * 0.28f + (float) Math.PI / 4f + corner * (float) (Math.PI / 2.0);
            float nx = (float) Math.cos(angle);
            float ny = (float) Math.sin(angle);
            float tx = -ny;
            float ty = nx;
            float cx = x + nx * radius;
            float cy = y + ny * radius;
            int color = (corner & 1) == 0 ? primary : secondary;
            // One arm runs inward along the radius for the full arm length; the other runs along
            // the tangent at 72% of that length.
            drawGlowLine(vector, cx, cy, cx - nx * arm, cy - ny * arm, thickness, color, glow);
            drawGlowLine(vector, cx, cy, cx - tx * arm * 0.72f, cy - ty * arm * 0.72f, thickness, color, glow);
        }

        drawArc(vector, x, y, radius * 0.38f, -rotation, 4.95f, 22, Math.max(0.7f, thickness * 0.72f), secondary, glow * 0.52f);
        vector.circle(x, y, Math.max(1.3f, thickness), 0xF0FFFFFF);
    }

    /**
     * Six glowing edges join the vertices of a hexagon of the full radius, with a diamond at 56%
     * radius on each vertex angle.
     */
    private static void drawRuneTarget(
            VectorRenderer vector, float x, float y, float radius, float rotation,
            float thickness, int primary, int secondary, float glow
    ) {
        float innerRadius = radius * 0.56f;
        for (int side = 0; side < 6; side++) {
            float a0 = rotation * 0.52f + side * (float) (Math.PI / 3.0);
            float a1 = rotation * 0.52f + (side + 1) * (float) (Math.PI / 3.0);
            int color = (side & 1) == 0 ? primary : secondary;
            drawGlowLine(vector, x + (float) Math.cos(a0) * radius, y + (float) Math.sin(a0) * radius,
                    x + (float) Math.cos(a1) * radius, y + (float) Math.sin(a1) * radius, thickness, color, glow * 0.74f);
            float mx = x + (float) Math.cos(a0) * innerRadius;
            float my = y + (float) Math.sin(a0) * innerRadius;
            vector.diamond(mx, my, Math.max(1.5f, thickness * 1.3f), color);
        }

        // The inner arc runs at 72% radius against the hexagon's turn at 80% speed, with a 5.74
        // rad sweep leaving a small gap.
        drawArc(vector, x, y, radius * 0.72f, -rotation * 0.80f, 5.74f, 28, Math.max(0.65f, thickness * 0.62f),
                VectorRenderer.multiplyAlpha(primary, 0.72f), glow * 0.45f);
        vector.diamond(x, y, radius * 0.12f, VectorRenderer.multiplyAlpha(secondary, 0.88f));
    }

    /**
     * Four short ticks run from 62% to 100% of the radius and barely rotate (16% speed), around a
     * faint disc and a white dot.
     */
    private static void drawMinimalTarget(
            VectorRenderer vector, float x, float y, float radius, float rotation,
            float thickness, int primary, int secondary, float glow
    ) {
        for (int arm = 0; arm < 4; arm++) {
            float angle = rotation * 0.16f + arm * (float) (Math.PI / 2.0);
            float c = (float) Math.cos(angle);
            float s = (float) Math.sin(angle);
            int color = (arm & 1) == 0 ? primary : secondary;
            drawGlowLine(vector, x + c * radius * 0.62f, y + s * radius * 0.62f,
                    x + c * radius, y + s * radius, thickness, color, glow);
        }
        vector.circle(x, y, Math.max(2f, radius * 0.075f), VectorRenderer.multiplyAlpha(primary, 0.34f));
        vector.circle(x, y, Math.max(0.9f, thickness * 0.72f), 0xFFFFFFFF);
    }

    /**
     * Twelve rays 30° apart; even rays turn forward at 0.36 and odd rays backward at 0.22, so the
     * spacing keeps shifting. Odd rays start further out (68% against 50%) and are thinner. Rays
     * 0, 3, 6 and 9 reach 1.12 times the radius.
     */
    private static void drawBurstTarget(
            VectorRenderer vector, float x, float y, float radius, float rotation,
            float thickness, int primary, int secondary, float glow
    ) {
        for (int ray = 0; ray < 12; ray++) {
            float angle = rotation * (ray % 2 == 0 ? 0.36f : -0.22f) + ray * (float) (Math.PI / 6.0);
            float inner = radius * ((ray & 1) == 0 ? 0.50f : 0.68f);
            float outer = radius * (ray % 3 == 0 ? 1.12f : 0.96f);
            float c = (float) Math.cos(angle);
            float s = (float) Math.sin(angle);
            int color = (ray & 1) == 0 ? primary : secondary;
            drawGlowLine(vector, x + c * inner, y + s * inner, x + c * outer, y + s * outer,
                    thickness * ((ray & 1) == 0 ? 1.0f : 0.72f), color, glow * 0.78f);
        }
        drawArc(vector, x, y, radius * 0.36f, rotation, 5.2f, 20, Math.max(0.7f, thickness * 0.70f), secondary, glow * 0.55f);
        vector.diamond(x, y, radius * 0.10f, 0xEFFFFFFF);
    }

    /**
     * The wide underlay, 4.2 times as thick with alpha scaled by 0.12 times glow, is drawn first
     * so the solid core covers its middle; at glow 0.01 or below, only the core is drawn.
     */
    private static void drawGlowLine(VectorRenderer vector, float x1, float y1, float x2, float y2, float thickness, int color, float glow) {
        if (glow > 0.01f) {
            vector.line(x1, y1, x2, y2, thickness * 4.2f, VectorRenderer.multiplyAlpha(color, glow * 0.12f));
        }
        vector.line(x1, y1, x2, y2, thickness, color);
    }

    /**
     * Approximates an arc with straight chords from startAngle to startAngle + sweep. The segment
     * count is fixed by the caller regardless of radius, and zero segments draws nothing.
     */
    private static void drawArc(
            VectorRenderer vector, float cx, float cy, float radius, float startAngle,
            float sweep, int segments, float thickness, int color, float glow
    ) {
        float previousX = cx + (float) Math.cos(startAngle) * radius;
        float previousY = cy + (float) Math.sin(startAngle) * radius;
        for (int segment = 1; segment <= segments; segment++) {
            float angle = startAngle + sweep * segment / segments;
            float x = cx + (float) Math.cos(angle) * radius;
            float y = cy + (float) Math.sin(angle) * radius;
            if (glow > 0.01f) vector.line(previousX, previousY, x, y, thickness * 4f, VectorRenderer.multiplyAlpha(color, glow * 0.11f));
            vector.line(previousX, previousY, x, y, thickness, color);
            previousX = x;
            previousY = y;
        }
    }

    /**
     * Eases the shared health value, queues the panel shapes and returns the text state that
     * drawHealthText draws after the flush.
     */
    private static HealthTextState drawHealthHud(
            VectorRenderer vector,
            GuiGraphicsExtractor graphics,
            Minecraft client,
            LivingEntity entity,
            float fade,
            VisualSettings.HealthHud settings,
            float frameTime
    ) {
        // Max health is floored at 0.01 to avoid dividing by zero; health 7 of 20 gives 0.35.
        float targetHealth = clamp(entity.getHealth() / Math.max(0.01f, entity.getMaxHealth()), 0f, 1f);
        // Snapping on a new entity keeps the bar from animating from the previous target's health.
        if (animatedHealthTarget != entity.getId()) {
            animatedHealthTarget = entity.getId();
            animatedHealth = targetHealth;
        } else {
            // Exponential easing that doesn't depend on frame rate: at 0.016 s the bar closes
            // about 14.8% of the gap, and at the 0.05 s cap about 39%.
            animatedHealth += (targetHealth - animatedHealth) * (1f - (float) Math.exp(-10f * frameTime));
        }

        float scale = settings.scale;
        float width = settings.width * scale;
        float height = 46f * scale;
        // The panel is centred on the configured fraction of the screen and kept 6 px from the
        // edges. On a 400 px wide GUI with position 0.5 and width 160, x is 120. If the panel is
        // wider than the screen, clamp returns the minimum, 6.
        float x = clamp(graphics.guiWidth() * settings.horizontalPosition - width * 0.5f, 6f, graphics.guiWidth() - width - 6f);
        float y = clamp(graphics.guiHeight() * settings.verticalPosition - height * 0.5f, 6f, graphics.guiHeight() - height - 6f);
        float alpha = settings.opacity * fade;
        int accent = VisualSettings.hueColor(settings.primaryHue, 0.68f, 1.0f, alpha);
        int secondary = VisualSettings.hueColor(settings.secondaryHue, 0.82f, 0.88f, alpha);

        // A soft glow is queued first so the background covers its interior.
        vector.glow(x, y, width, height, 9f * scale, VectorRenderer.multiplyAlpha(accent, alpha * 0.26f), 3);
        vector.roundedGradientRect(x, y, width, height, 9f * scale,
                VectorRenderer.multiplyAlpha(0xFF271829, alpha),
                VectorRenderer.multiplyAlpha(0xFF17111E, alpha),
                VectorRenderer.multiplyAlpha(0xFF09080D, alpha),
                VectorRenderer.multiplyAlpha(0xFF1A101D, alpha));
        // A thin accent strip runs down the left edge of the panel.
        vector.roundedGradientRect(x + 2f * scale, y + 5f * scale, 2.6f * scale, height - 10f * scale, 1.3f * scale,
                accent, secondary, secondary, accent);

        // These slot offsets and size are repeated in drawHealthText; they must change together.
        float headSlotSize = 29f * scale;
        float headX = x + 8f * scale;
        float headY = y + 8f * scale;
        vector.roundedGradientRect(headX, headY, headSlotSize, headSlotSize, 8f * scale,
                VectorRenderer.multiplyAlpha(accent, 0.72f),
                VectorRenderer.multiplyAlpha(secondary, 0.82f),
                VectorRenderer.multiplyAlpha(secondary, 0.40f),
                VectorRenderer.multiplyAlpha(accent, 0.48f));
        Identifier playerSkin = entity instanceof Player player ? PlayerHeadRenderer.skinFor(client, player) : null;
        // Without a skin a pale disc is drawn as a placeholder, and drawHealthText writes the
        // name's initial over it.
        if (playerSkin == null) {
            vector.circle(headX + headSlotSize * 0.5f, headY + headSlotSize * 0.5f, headSlotSize * 0.22f,
                    VectorRenderer.multiplyAlpha(0xFFFFFFFF, alpha * 0.88f));
        }

        // The bar starts 45 units in and ends 8 units before the right edge (45 + 53 - 45 = 8).
        float barX = x + 45f * scale;
        float barY = y + height - 10f * scale;
        float barWidth = width - 53f * scale;
        vector.roundedRect(barX, barY, barWidth, 4f * scale, 2f * scale, VectorRenderer.multiplyAlpha(0xFF332B38, alpha));
        // Fill width and knob position both follow the eased value, not the raw health.
        vector.roundedGradientRect(barX, barY, barWidth * animatedHealth, 4f * scale, 2f * scale, accent, secondary, secondary, accent);
        vector.circle(barX + barWidth * animatedHealth, barY + 2f * scale, 2.7f * scale, VectorRenderer.multiplyAlpha(0xFFFFFFFF, alpha));

        // The name is trimmed to the bar width, but never to less than 24 px.
        String name = trimToWidth(client, entity.getName().getString(), Math.max(24, Math.round(barWidth)));
        // Gives text such as "7.5 / 20 HP", or "7.5 HP" when the maximum is hidden.
        String health = formatHealth(entity.getHealth()) + (settings.showMaximum ? " / " + formatHealth(entity.getMaxHealth()) : "") + " HP";
        // Rounded to one decimal: 12.34 becomes 123, then 12.3, giving "12.3m". An empty string
        // marks the distance as hidden for drawHealthText.
        String distance = settings.showDistance ? (Math.round(entity.distanceTo(client.player) * 10f) / 10f) + "m" : "";
        // The initial is the name's first char upper-cased, or "?" for an empty name.
        return new HealthTextState(x, y, barX, width, barWidth, scale, alpha, name, health, distance,
                entity.getName().getString().isEmpty() ? "?" : entity.getName().getString().substring(0, 1).toUpperCase(Locale.ROOT),
                accent, playerSkin);
    }

    /**
     * Must run after the vector flush. It recomputes the slot layout from drawHealthHud, so its
     * constants must match.
     */
    private static void drawHealthText(GuiGraphicsExtractor graphics, HealthTextState text) {
        Minecraft client = Minecraft.getInstance();
        int titleColor = VectorRenderer.multiplyAlpha(0xFFF8F5FF, text.opacity);
        int subtitleColor = VectorRenderer.multiplyAlpha(0xFFA9A0B1, text.opacity);
        // A 21-unit head at offset 12 sits centred in the 29-unit slot at offset 8 (8 + (29 - 21)
        // / 2 = 12).
        PlayerHeadRenderer.draw(graphics, text.playerSkin, text.x + 12f * text.scale, text.y + 12f * text.scale, 21f * text.scale, text.opacity);
        float nameY = text.y + 7f * text.scale;
        float statusY = text.y + 19f * text.scale;
        graphics.text(client.font, text.name, Math.round(text.contentX), Math.round(nameY), titleColor, false);
        graphics.text(client.font, text.health, Math.round(text.contentX), Math.round(statusY), subtitleColor, false);
        // Distance is right-aligned 8 scaled units from the panel's right edge, on the name's
        // line, in the accent colour.
        if (!text.distance.isEmpty()) {
            graphics.text(client.font, text.distance,
                    Math.round(text.x + text.width - client.font.width(text.distance) - 8f * text.scale),
                    Math.round(nameY), VectorRenderer.multiplyAlpha(text.accentColor, text.opacity), false);
        }
        float headSlotSize = 29f * text.scale;
        float headX = text.x + 8f * text.scale;
        float headY = text.y + 8f * text.scale;
        if (text.playerSkin == null) {
            // The initial is centred horizontally using its measured width; vertically it is
            // shifted up by a fixed 4 px.
            graphics.text(client.font, text.initial,
                    Math.round(headX + headSlotSize * 0.5f - client.font.width(text.initial) * 0.5f),
                    Math.round(headY + headSlotSize * 0.5f - 4f),
                    VectorRenderer.multiplyAlpha(0xFF24132C, text.opacity), false);
        }
    }

    /**
     * Removes one char at a time from the end until the text plus ellipsis fits, re-measuring each
     * time; if nothing fits, only the ellipsis is returned.
     */
    private static String trimToWidth(Minecraft client, String value, int maxWidth) {
        if (client.font.width(value) <= maxWidth) return value;
        String ellipsis = "…";
        int end = value.length();
        while (end > 0 && client.font.width(value.substring(0, end) + ellipsis) > maxWidth) end--;
        return value.substring(0, end) + ellipsis;
    }

    private static String formatHealth(float value) {
        // Whole values print without decimals ("20"), others with one ("7.5"); Locale.ROOT keeps
        // the separator a dot.
        return value == Math.round(value) ? Integer.toString(Math.round(value)) : String.format(Locale.ROOT, "%.1f", value);
    }

    /**
     * Hermite curve that is 0 at edge0 and 1 at edge1; callers must pass different edges to avoid
     * dividing by zero.
     */
    private static float smoothstep(float edge0, float edge1, float value) {
        float t = clamp((value - edge0) / (edge1 - edge0), 0f, 1f);
        return t * t * (3f - 2f * t);
    }

    /**
     * Fades in over the first 0.08 s and out over the last 18% of the duration. With duration 2.0,
     * elapsed 0.04 gives 0.5, elapsed 1.82 gives life 0.09 and 0.5, and the middle gives 1. The
     * duration is floored at 0.01.
     */
    private static float effectFade(float elapsed, float duration) {
        float safeDuration = Math.max(0.01f, duration);
        if (elapsed < 0f || elapsed >= safeDuration) return 0f;
        float life = 1f - elapsed / safeDuration;
        return smoothstep(0f, 0.18f, life) * smoothstep(0f, 0.08f, elapsed);
    }

    private static float clamp(float value, float minimum, float maximum) {
        return Math.max(minimum, Math.min(maximum, value));
    }

    /**
     * Elapsed is seconds since the hit; position is already interpolated for this frame.
     */
    private record TargetState(Entity entity, Vec3 position, float elapsed) {
    }

    /**
     * Depth is the normalised device z after the perspective divide.
     */
    private record ScreenPoint(float x, float y, float depth) {
        /**
         * A 72 px margin keeps a reticle drawn while its centre is slightly off screen, and depth
         * may run a little past -1..1.
         */
        private boolean nearScreen(float width, float height) {
            return depth >= -1.2f && depth <= 1.25f
                    && x >= -72f && x <= width + 72f && y >= -72f && y <= height + 72f;
        }
    }

    /**
     * A per-frame snapshot of the camera, built in extractRenderState only when a reticle is
     * drawn.
     */
    private static final class Projection {
        private final Vec3 cameraPosition;
        private final Matrix4f matrix;
        private final float width;
        private final float height;

        private Projection(Minecraft client, int width, int height) {
            var camera = client.gameRenderer.mainCamera();
            this.cameraPosition = camera.position();
            // The matrix holds view rotation and projection but no translation, so project
            // subtracts the camera position before transforming.
            this.matrix = camera.getViewRotationProjectionMatrix(new Matrix4f());
            this.width = width;
            this.height = height;
        }

        private ScreenPoint project(Vec3 worldPosition) {
            Vector4f clip = new Vector4f(
                    (float) (worldPosition.x - cameraPosition.x),
                    (float) (worldPosition.y - cameraPosition.y),
                    (float) (worldPosition.z - cameraPosition.z),
                    1f);
            matrix.transform(clip);
            // Points behind or too close to the camera cannot be projected
            if (clip.w <= 0.025f) return null;
            float inverseW = 1f / clip.w;
            // Normalised -1..1 maps to 0..width; y is flipped because GUI y grows downward, so a
            // normalised point at 0,0 lands at the screen centre.
            float screenX = (clip.x * inverseW * 0.5f + 0.5f) * width;
            float screenY = (0.5f - clip.y * inverseW * 0.5f) * height;
            return new ScreenPoint(screenX, screenY, clip.z * inverseW);
        }
    }

    /**
     * Carries layout and strings from drawHealthHud to drawHealthText; contentX is the bar's left
     * edge, which the text lines align to.
     */
    private record HealthTextState(
            float x,
            float y,
            float contentX,
            float width,
            float barWidth,
            float scale,
            float opacity,
            String name,
            String health,
            String distance,
            String initial,
            int accentColor,
            Identifier playerSkin
    ) {
    }
}
