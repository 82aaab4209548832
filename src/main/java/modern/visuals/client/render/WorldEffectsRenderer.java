/*
 * Draws client-side cosmetic world effects: hats, halos and wings over living entities, fog motes
 * around the camera, movement trails, jump rings, hit sparks, an animated outline on the targeted
 * block, spreading ground pulses and fading copies of players. The work runs in three stages
 * hooked up by register. A client tick detects jumps and fires timed random pulses and ghosts. An
 * extraction pass turns the settings and queued bursts into immutable per-frame records,
 * publishing them together in one volatile FrameState. A submit pass turns only that snapshot into
 * camera-relative vertices. Burst queues are static lists guarded by their own monitors and capped
 * in size; extraction drops expired entries, and a disabled effect has its queue cleared.
 */
package modern.visuals.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import modern.visuals.client.config.VisualSettings;
import modern.visuals.client.gui.VectorRenderer;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelExtractionContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelExtractionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class WorldEffectsRenderer {
    /**
     * Number of slices around the cone, disc and torus rings; the cone and disc loops emit one
     * extra vertex to close the circle.
     */
    private static final int HAT_SEGMENTS = 32;
    /**
     * Upper bound on hats gathered per frame; extractHats stops scanning entities once this many
     * are collected.
     */
    private static final int MAX_HATS = 96;
    /**
     * Cap on queued hit particles across all hits; spawnHit drops the oldest from the front of the
     * list once the cap is passed.
     */
    private static final int MAX_HIT_PARTICLES = 320;
    /**
     * Two pi as a float, used for full-circle angle steps in the geometry loops.
     */
    private static final float TAU = 6.2831855F;
    /**
     * Recent sampled positions per entity id, oldest at the head of each deque. Only extractTrails
     * and clearTrails read or change it.
     */
    private static final Map<Integer, ArrayDeque<TrailPoint>> TRAIL_HISTORY = new HashMap<>();
    /**
     * Queued jump effects, appended by tickClient and aged out by extractJumps. Every access is
     * inside synchronized on the list itself, and tickClient keeps at most 12 entries.
     */
    private static final List<JumpBurst> JUMP_BURSTS = new ArrayList<>();
    /**
     * Queued hit sparks with their launch data. Every access synchronizes on this list, and
     * spawnHit caps it at MAX_HIT_PARTICLES.
     */
    private static final List<HitParticle> HIT_PARTICLES = new ArrayList<>();
    /**
     * Queued ground pulse origins, capped at 18 by addGroundPulse. Every access synchronizes on
     * this list.
     */
    private static final List<GroundPulseBurst> GROUND_PULSES = new ArrayList<>();
    /**
     * Queued ghost snapshots, capped at 16 by addGhost. Every access synchronizes on this list.
     */
    private static final List<GhostBurst> GHOST_BURSTS = new ArrayList<>();
    /**
     * The snapshot handed from extract to submit. It is replaced as a whole, never modified, so
     * one read in submit sees lists that all come from the same extraction. It holds EMPTY until
     * the first extraction.
     */
    private static volatile FrameState frameState = FrameState.EMPTY;
    /**
     * Grounded flag of the tracked player from the previous tick. A jump is detected on the change
     * from true to false.
     */
    private static boolean wasOnGround = true;
    /**
     * Entity id whose grounded state wasOnGround describes; -1 means no player is tracked.
     */
    private static int trackedPlayerId = -1;
    /**
     * System.nanoTime deadline for the next random ground pulse. Zero means unscheduled, and the
     * next random-mode tick fires at once.
     */
    private static long nextGroundPulseAt;
    /**
     * System.nanoTime deadline for the next random ghost, with the same zero-means-fire-now rule
     * as nextGroundPulseAt.
     */
    private static long nextGhostAt;
    /**
     * The render state currently being submitted as a ghost, compared by reference in
     * isStyledGhost. submitGhostPass sets it and the finally block in submitGhosts clears it.
     */
    private static EntityRenderState styledGhostState;
    /**
     * Tint reported by styledGhostTint while styledGhostState is set. Each ghost pass overwrites
     * it.
     */
    private static int styledGhostTint;

    private WorldEffectsRenderer() {
    }

    /**
     * Hooks the three stages: extraction builds frameState, submit collection draws it, and the
     * end-of-tick handler feeds the burst queues. All bursts reach the screen through extract and
     * submit.
     */
    public static void register() {
        LevelRenderEvents.END_EXTRACTION.register(WorldEffectsRenderer::extract);
        LevelRenderEvents.COLLECT_SUBMITS.register(WorldEffectsRenderer::submit);
        ClientTickEvents.END_CLIENT_TICK.register(WorldEffectsRenderer::tickClient);
    }

    /**
     * Queues a spray of sparks at an entity. It is skipped when hit particles are disabled, when
     * the entity is null, or when playersOnly is set and the entity is not a Player.
     */
    public static void spawnHit(Entity entity) {
        VisualSettings.HitParticles settings = VisualSettings.get().hitParticles;
        if (!settings.enabled || entity == null || settings.playersOnly && !(entity instanceof Player)) {
            return;
        }

        // Stored as each particle's createdAt so extractHits can measure its age.
        long now = System.nanoTime();
        // Particle count from amount: 0 gives round(5) = 5, 0.5 gives round(18.5) = 19 and 1 gives
        // 32. The result is clamped to 4..34, so 34 is reached only with amounts above about 1.07.
        int count = Math.max(4, Math.min(34, Math.round(5 + settings.amount * 27)));
        // Sparks start at 55% of the bounding box height rather than at the feet.
        Vec3 center = entity.position().add(0, entity.getBbHeight() * 0.55, 0);
        synchronized (HIT_PARTICLES) {
            for (int i = 0; i < count; i++) {
                // Each seed mixes entity id, particle index and the current time, so particles in
                // one burst differ and repeated hits on the same entity do not repeat the same
                // pattern.
                double seedA = hash(entity.getId() * 31.0 + i * 7.17 + now * 0.000000013);
                double seedB = hash(entity.getId() * 17.0 + i * 13.71 + now * 0.000000021);
                double seedC = hash(entity.getId() * 11.0 + i * 19.31 + now * 0.000000017);
                double angle = seedA * Math.PI * 2.0;
                // Horizontal speed runs from 0.32 to 1.04 times spread, at a random compass angle.
                // Upward speed is 0.24 plus up to 0.72 times spread. extractHits multiplies these
                // by elapsed seconds, so they are in blocks per second.
                double speed = (0.32 + seedB * 0.72) * settings.spread;
                Vec3 velocity = new Vec3(
                        Math.cos(angle) * speed,
                        0.24 + seedC * 0.72 * settings.spread,
                        Math.sin(angle) * speed
                );
                // Even indices take the primary hue and odd indices the secondary, so each burst
                // mixes both colors about evenly.
                HIT_PARTICLES.add(new HitParticle(center, velocity, now, (i & 1) == 0));
            }

            // Trims from index 0, the oldest entries, after the whole burst is added, so a new
            // burst can push out older sparks.
            while (HIT_PARTICLES.size() > MAX_HIT_PARTICLES) {
                HIT_PARTICLES.remove(0);
            }
        }
    }

    /**
     * Queues a pulse on demand from other code. In random mode it does nothing, because tickClient
     * schedules pulses itself. The playersOnly filter applies only when a target is given.
     */
    public static void spawnGroundPulse(Entity target) {
        VisualSettings.GroundPulse settings = VisualSettings.get().groundPulse;
        if (!settings.enabled || settings.randomMode || settings.playersOnly && target != null && !(target instanceof Player)) {
            return;
        }

        Minecraft client = Minecraft.getInstance();
        // workOnSelf, or a null target, centres the pulse on the local player. If that player is
        // also null, nothing is queued.
        Entity center = settings.workOnSelf || target == null ? client.player : target;
        if (center != null) {
            addGroundPulse(center, System.nanoTime());
        }
    }

    /**
     * Queues a ghost copy of a player on demand. It is skipped in random mode and for any entity
     * that is not a Player.
     */
    public static void spawnGhost(Entity entity) {
        VisualSettings.GhostPlayer settings = VisualSettings.get().ghostPlayer;
        if (!settings.enabled || settings.randomMode || !(entity instanceof Player player)) {
            return;
        }

        addGhost(player, System.nanoTime());
    }

    /**
     * Reference check against the state now being submitted as a ghost. It is true only between
     * submitGhostPass setting the field and the finally block in submitGhosts clearing it, so
     * other render code can recognise the ghost copy.
     */
    public static boolean isStyledGhost(EntityRenderState state) {
        return state != null && state == styledGhostState;
    }

    /**
     * Returns opaque white (0xFFFFFFFF) for any state other than the current ghost.
     */
    public static int styledGhostTint(EntityRenderState state) {
        return isStyledGhost(state) ? styledGhostTint : 0xFFFFFFFF;
    }

    /**
     * Runs once per client tick. It detects the local player's jumps and fires random-mode pulses
     * and ghosts on their randomized schedules.
     */
    private static void tickClient(Minecraft client) {
        // With no world or player, it resets the jump tracker so the next player starts from a
        // grounded state.
        if (client.player == null || client.level == null) {
            wasOnGround = true;
            trackedPlayerId = -1;
            return;
        }

        // A new player entity, for example after respawning with a new id, re-seeds wasOnGround
        // from that entity. Its first tick then cannot read as a jump.
        if (trackedPlayerId != client.player.getId()) {
            trackedPlayerId = client.player.getId();
            wasOnGround = client.player.onGround();
        }

        boolean onGround = client.player.onGround();
        long now = System.nanoTime();
        // A jump needs three things: grounded last tick, airborne now and rising faster than 0.08
        // blocks per tick. Walking off an edge leaves the ground without upward speed and is
        // ignored.
        if (VisualSettings.get().jumpParticles.enabled && wasOnGround && !onGround && client.player.getDeltaMovement().y > 0.08) {
            Vec3 position = client.player.position();
            synchronized (JUMP_BURSTS) {
                // Stored slightly above the feet, with the player's yaw converted from degrees to
                // radians as the burst's starting rotation.
                JUMP_BURSTS.add(new JumpBurst(position.x, position.y + 0.035, position.z, System.nanoTime(), client.player.getYRot() * 0.017453292F));
                // Only the newest 12 jump bursts are kept.
                while (JUMP_BURSTS.size() > 12) {
                    JUMP_BURSTS.remove(0);
                }
            }
        }
        // Updated after the jump check, so the next tick compares against this tick.
        wasOnGround = onGround;

        VisualSettings.GroundPulse pulse = VisualSettings.get().groundPulse;
        if (pulse.enabled && pulse.randomMode) {
            // A zero deadline fires at once, so turning random mode on gives an immediate pulse.
            if (nextGroundPulseAt == 0L || now >= nextGroundPulseAt) {
                addGroundPulse(client.player, now);
                // With a 0.72 minimum factor, an interval of 2 s gives a delay between 1.44 and 2
                // s.
                nextGroundPulseAt = now + randomizedDelay(pulse.interval, now, 0.72F);
            }
        } else {
            // Clearing the deadline outside random mode makes the first tick after re-enabling
            // fire at once.
            nextGroundPulseAt = 0L;
        }

        VisualSettings.GhostPlayer ghost = VisualSettings.get().ghostPlayer;
        if (ghost.enabled && ghost.randomMode) {
            if (nextGhostAt == 0L || now >= nextGhostAt) {
                // The deadline is moved forward even when no player was chosen, so an empty area
                // is not searched again every tick.
                Player choice = randomGhostPlayer(client, ghost, now);
                if (choice != null) {
                    addGhost(choice, now);
                }
                // Ghosts use a 0.68 minimum factor, so a 3 s interval waits between 2.04 and 3 s.
                nextGhostAt = now + randomizedDelay(ghost.interval, now, 0.68F);
            }
        } else {
            nextGhostAt = 0L;
        }
    }

    /**
     * Builds this frame's immutable effect records from the settings, the camera position and the
     * queued bursts, then publishes them in one assignment.
     */
    private static void extract(LevelExtractionContext context) {
        VisualSettings settings = VisualSettings.get();
        long now = System.nanoTime();
        // Passed as true to the delta tracker; it interpolates entity positions between ticks.
        float partialTick = context.deltaTracker().getGameTimeDeltaPartialTick(true);
        Vec3 camera = context.camera().position();

        // Hats and fog keep no state between frames, so disabling them just yields empty lists.
        // The queued effects below call their clear method instead, which also empties the queue,
        // so re-enabling starts with no stale bursts.
        List<HatState> hats = settings.hats.enabled ? extractHats(context, settings.hats, partialTick, camera) : List.of();
        List<FogParticleState> particles = settings.fog.enabled && settings.fog.particles
                ? extractFogParticles(context, settings.fog, camera)
                : List.of();
        List<TrailSegmentState> trails = settings.trails.enabled
                ? extractTrails(context, settings.trails, partialTick, camera, now)
                : clearTrails();
        List<JumpState> jumps = settings.jumpParticles.enabled
                ? extractJumps(settings.jumpParticles, now)
                : clearJumps();
        List<HitParticleState> hits = settings.hitParticles.enabled
                ? extractHits(settings.hitParticles, now)
                : clearHits();
        // Null rather than an empty value when disabled or when nothing is targeted; submit checks
        // for null.
        BlockOutlineState block = settings.blockOutline.enabled
                ? extractBlockOutline(context, settings.blockOutline, camera, now)
                : null;
        List<GroundBlockState> pulses = settings.groundPulse.enabled
                ? extractGroundPulses(context, settings.groundPulse, now)
                : clearGroundPulses();
        List<GhostState> ghosts = settings.ghostPlayer.enabled
                ? extractGhosts(settings.ghostPlayer, now)
                : clearGhosts();

        // One volatile write publishes all eight lists together; nothing changes them afterwards.
        frameState = new FrameState(hats, particles, trails, jumps, hits, block, pulses, ghosts);
    }

    /**
     * Collects hat, halo and wing placements for living entities within maxDistance of the camera,
     * up to MAX_HATS.
     */
    private static List<HatState> extractHats(LevelExtractionContext context, VisualSettings.Hats hats, float partialTick, Vec3 camera) {
        Minecraft client = Minecraft.getInstance();
        List<HatState> result = new ArrayList<>(32);
        // Compared with squared distances, so no square root is needed per entity.
        double maximumDistanceSquared = hats.maxDistance * hats.maxDistance;
        // Game time in seconds at 20 ticks per second, with the partial tick added so the spin
        // moves smoothly between ticks.
        float time = (context.level().getGameTime() + partialTick) / 20.0F;
        for (Entity entity : context.level().entitiesForRendering()) {
            boolean self = entity == client.player;
            // The local player's own hat is hidden in first person whatever includeSelf says.
            boolean hiddenFirstPersonSelf = self && client.options.getCameraType().isFirstPerson();
            if (!(entity instanceof LivingEntity living)
                    || hiddenFirstPersonSelf
                    || self && !hats.includeSelf
                    || !living.isAlive()
                    || entity.position().distanceToSqr(camera) > maximumDistanceSquared
                    || hats.playersOnly && !(entity instanceof Player)) {
                continue;
            }

            Vec3 position = entity.getPosition(partialTick);
            // Hat width from the bounding box. A player 0.6 wide gives 0.6 * 0.78 = 0.468, raised
            // to the 0.48 floor, then multiplied by size and clamped to 0.34..1.55.
            float width = clamp(Math.max(0.48F, entity.getBbWidth() * 0.78F) * hats.size, 0.34F, 1.55F);
            // spinSpeed is turned from degrees to radians. Each entity id adds 0.37 rad, so
            // different entities shimmer out of step.
            float phase = time * hats.spinSpeed * 0.017453292F + entity.getId() * 0.37F;
            // The shimmer factor swings between 0.68 and 0.96 and scales only the primary color's
            // alpha.
            float shimmer = 0.82F + (float) Math.sin(phase) * 0.14F;
            int primary = VisualSettings.hueColor(hats.primaryHue, 0.68F, 1.0F, clamp(hats.opacity * shimmer, 0.0F, 1.0F));
            int secondary = VisualSettings.hueColor(hats.secondaryHue, 0.84F, 0.90F, hats.opacity);
            // The interpolated body yaw is kept so submitWings can turn the wings to face the same
            // way as the body.
            float bodyYaw = living.getPreciseBodyRotation(partialTick);
            // y sits at the top of the bounding box plus heightOffset, for the hat and halo. bodyY
            // sits at 58% of the height plus 35% of the offset, for the wings.
            result.add(new HatState(
                    position.x,
                    position.y + entity.getBbHeight() + hats.heightOffset,
                    position.y + entity.getBbHeight() * 0.58 + hats.heightOffset * 0.35,
                    position.z,
                    width,
                    bodyYaw,
                    hats.chineseHat,
                    hats.halo,
                    hats.wings,
                    primary,
                    secondary,
                    hats.glow
            ));

            // Checked after adding, so the list holds at most MAX_HATS entries.
            if (result.size() >= MAX_HATS) {
                break;
            }
        }
        return List.copyOf(result);
    }

    /**
     * Places drifting fog motes on rings around the camera, between the fog start distance and a
     * range based on the end distance.
     */
    private static List<FogParticleState> extractFogParticles(LevelExtractionContext context, VisualSettings.Fog fog, Vec3 camera) {
        // amount 0 gives 12 motes, 0.5 gives 62 and 1 gives 112, clamped to 0..112.
        int count = Math.max(0, Math.min(112, Math.round(12 + fog.particleAmount * 100)));
        List<FogParticleState> result = new ArrayList<>(count);
        // World time in seconds scaled by gradientSpeed; it drives both the orbit and the vertical
        // bob.
        double time = context.level().getGameTime() / 20.0 * fog.gradientSpeed;
        // The outer range is at least 3 blocks past startDistance, otherwise 78% of endDistance.
        double range = Math.max(fog.startDistance + 3.0F, fog.endDistance * 0.78F);
        int primary = VisualSettings.hueColor(fog.primaryHue, 0.58F, 1.0F, 0.58F);
        int secondary = VisualSettings.hueColor(fog.secondaryHue, 0.74F, 0.94F, 0.48F);
        for (int index = 0; index < count; index++) {
            // Seeds depend only on the index, so each mote keeps its own orbit radius, height and
            // size from frame to frame, and only time moves it.
            double seedA = hash(index * 17.13 + 4.7);
            double seedB = hash(index * 31.91 + 8.2);
            double seedC = hash(index * 47.77 + 1.4);
            // Each mote orbits the camera at 0.08 to 0.16 radians per unit of scaled time,
            // starting from its own random angle.
            double angle = seedA * Math.PI * 2.0 + time * (0.08 + seedB * 0.08);
            // Distance from the camera is startDistance + 1.5 plus a random share of the band,
            // which is at least 2 blocks wide.
            double distance = fog.startDistance + 1.5 + seedB * Math.max(2.0, range - fog.startDistance);
            // The vertical spread is the smaller of 16 blocks and 42% of the range, centred on the
            // camera height, plus a sine bob of up to 0.8 blocks.
            double vertical = (seedC - 0.5) * Math.min(16.0, range * 0.42) + Math.sin(time * 0.7 + seedA * 12.0) * 0.8;
            double x = camera.x + Math.cos(angle) * distance;
            double y = camera.y + vertical;
            double z = camera.z + Math.sin(angle) * distance;
            // Base half-size runs from 0.035 to 0.12 blocks before particleSize is applied.
            float size = (0.035F + (float) seedC * 0.085F) * fog.particleSize;
            result.add(new FogParticleState(x, y, z, size, (index & 1) == 0 ? primary : secondary));
        }
        return List.copyOf(result);
    }

    /**
     * Updates each tracked entity's position history, prunes stale entries, and turns consecutive
     * point pairs into trail segments coloured by age and position along the trail.
     */
    private static List<TrailSegmentState> extractTrails(
            LevelExtractionContext context,
            VisualSettings.Trails trails,
            float partialTick,
            Vec3 camera,
            long now
    ) {
        // Ids seen this frame; histories of entities not in this set are dropped after the loop.
        Set<Integer> activeIds = new HashSet<>();
        double maximumDistanceSquared = trails.maxDistance * trails.maxDistance;
        // Lifetime in nanoseconds with a 0.1 s floor. A lifetime of 1.5 gives 1.5e9 ns.
        long maximumAge = Math.max(100_000_000L, (long) (trails.lifetime * 1_000_000_000.0F));
        for (Entity entity : context.level().entitiesForRendering()) {
            if (!(entity instanceof LivingEntity living)
                    || !living.isAlive()
                    || entity.position().distanceToSqr(camera) > maximumDistanceSquared
                    || trails.playersOnly && !(entity instanceof Player)
                    || entity == context.camera().entity() && !trails.includeSelf) {
                continue;
            }

            activeIds.add(entity.getId());
            // The trail runs at 38% of the bounding box height, using the interpolated position.
            Vec3 position = entity.getPosition(partialTick).add(0.0, entity.getBbHeight() * 0.38, 0.0);
            ArrayDeque<TrailPoint> history = TRAIL_HISTORY.computeIfAbsent(entity.getId(), ignored -> new ArrayDeque<>());
            TrailPoint last = history.peekLast();
            if (last == null) {
                history.addLast(new TrailPoint(position, now));
            } else {
                double distanceSquared = last.position.distanceToSqr(position);
                // A large jump (teleport, respawn) restarts the trail instead of drawing a long streak.
                if (distanceSquared > 256.0) {
                    history.clear();
                    history.addLast(new TrailPoint(position, now));
                } else if (distanceSquared >= trails.minStep * trails.minStep) {
                    history.addLast(new TrailPoint(position, now));
                }
            }

            // Points are in time order, so expired ones are always at the head and the loop can
            // stop at the first fresh one.
            while (!history.isEmpty() && now - history.peekFirst().createdAt > maximumAge) {
                history.removeFirst();
            }
            // Each trail is capped at 72 points by dropping the oldest.
            while (history.size() > 72) {
                history.removeFirst();
            }
        }

        // Drops histories for entities not seen this frame and histories left empty or fully
        // expired by the trimming above.
        TRAIL_HISTORY.entrySet().removeIf(entry -> !activeIds.contains(entry.getKey())
                || entry.getValue().isEmpty()
                || now - entry.getValue().peekLast().createdAt > maximumAge);
        List<TrailSegmentState> result = new ArrayList<>();
        // The style setting is rounded and clamped to 0..3, which selects the draw routine in
        // submitTrails.
        int style = Math.max(0, Math.min(3, Math.round(trails.style)));
        // Seconds within a 120 s window times 2.2. The modulo keeps the float small enough for
        // precise fractions; the phase jumps back every 120 s.
        float motionPhase = (now % 120_000_000_000L) / 1_000_000_000.0F * 2.2F;
        for (ArrayDeque<TrailPoint> history : TRAIL_HISTORY.values()) {
            TrailPoint previous = null;
            int index = 0;
            // At least 1, so a single-point history cannot divide by zero. That history yields no
            // segments anyway.
            int segmentCount = Math.max(1, history.size() - 1);
            for (TrailPoint point : history) {
                if (previous != null) {
                    // Age is taken from the newer point of each pair, so the newest segment is the
                    // most opaque.
                    float age = clamp((float) (now - point.createdAt) / maximumAge, 0.0F, 1.0F);
                    float life = 1.0F - age;
                    // The hue runs from secondaryHue at the oldest segment toward primaryHue at
                    // the newest. Five points give four segments at fractions 0, 0.25, 0.5 and
                    // 0.75.
                    float hue = lerpHue(trails.secondaryHue, trails.primaryHue, (float) index / segmentCount);
                    int core = VisualSettings.hueColor(hue, 0.76F, 1.0F, life * 0.82F);
                    int glow = VisualSettings.hueColor(hue, 0.82F, 1.0F, life * trails.glow * 0.22F);
                    result.add(new TrailSegmentState(
                            previous.position,
                            point.position,
                            trails.width * (0.38F + life * 0.62F),
                            trails.height,
                            core,
                            glow,
                            trails.glow,
                            style,
                            motionPhase + index * 0.82F
                    ));
                    index++;
                }
                previous = point;
            }
        }
        return List.copyOf(result);
    }

    /**
     * Empties every stored history as well as returning an empty list, so re-enabling trails
     * starts fresh.
     */
    private static List<TrailSegmentState> clearTrails() {
        TRAIL_HISTORY.clear();
        return List.of();
    }

    /**
     * Turns each live jump burst into an expanding ring record. Expired bursts are removed inside
     * the same lock.
     */
    private static List<JumpState> extractJumps(VisualSettings.JumpParticles settings, long now) {
        // Lifetime in nanoseconds with a 0.12 s floor.
        long lifetime = Math.max(120_000_000L, (long) (settings.lifetime * 1_000_000_000.0F));
        List<JumpState> result = new ArrayList<>();
        synchronized (JUMP_BURSTS) {
            JUMP_BURSTS.removeIf(burst -> now - burst.createdAt > lifetime);
            for (JumpBurst burst : JUMP_BURSTS) {
                // progress runs from 0 to 1 over the lifetime. fade is (1-p)^2 and eased is
                // 1-(1-p)^2, so at p = 0.5 the ring is at 75% of its radius and 25% of its
                // strength.
                float progress = clamp((float) (now - burst.createdAt) / lifetime, 0.0F, 1.0F);
                float fade = (1.0F - progress) * (1.0F - progress);
                float eased = 1.0F - (1.0F - progress) * (1.0F - progress);
                int primary = VisualSettings.hueColor(settings.primaryHue, 0.68F, 1.0F, fade * 0.84F);
                int secondary = VisualSettings.hueColor(settings.secondaryHue, 0.82F, 0.96F, fade * 0.72F);
                result.add(new JumpState(
                        burst.x,
                        burst.y,
                        burst.z,
                        eased * settings.radius,
                        settings.ringWidth,
                        settings.size,
                        Math.max(6, Math.round(7 + settings.amount * 27)),
                        settings.lift,
                        burst.phase,
                        progress,
                        primary,
                        secondary,
                        settings.glow,
                        Math.max(0, Math.min(3, Math.round(settings.style)))
                ));
            }
        }
        return List.copyOf(result);
    }

    private static List<JumpState> clearJumps() {
        synchronized (JUMP_BURSTS) {
            JUMP_BURSTS.clear();
        }
        return List.of();
    }

    /**
     * Moves each live hit spark along a ballistic path from its launch data and fades its color as
     * it ages.
     */
    private static List<HitParticleState> extractHits(VisualSettings.HitParticles settings, long now) {
        // Lifetime in nanoseconds with a 0.1 s floor.
        long lifetime = Math.max(100_000_000L, (long) (settings.lifetime * 1_000_000_000.0F));
        List<HitParticleState> result = new ArrayList<>();
        synchronized (HIT_PARTICLES) {
            HIT_PARTICLES.removeIf(particle -> now - particle.createdAt > lifetime);
            for (HitParticle particle : HIT_PARTICLES) {
                // Elapsed seconds drive the motion, while progress, as a fraction of the lifetime,
                // drives the fade and size.
                float elapsed = (now - particle.createdAt) / 1_000_000_000.0F;
                float progress = clamp((float) (now - particle.createdAt) / lifetime, 0.0F, 1.0F);
                float fade = (1.0F - progress) * (1.0F - progress);
                // Position is origin plus velocity times t, minus gravity times t squared. With an
                // upward speed of 0.6, gravity 1.5 and t = 0.4, the rise is 0.24 - 0.24 = 0, back
                // at the start height.
                Vec3 position = particle.origin.add(particle.velocity.scale(elapsed))
                        .add(0, -settings.gravity * elapsed * elapsed, 0);
                float hue = particle.primary ? settings.primaryHue : settings.secondaryHue;
                int color = VisualSettings.hueColor(hue, 0.72F, 1.0F, fade * 0.90F);
                result.add(new HitParticleState(
                        position,
                        settings.size * (0.8F + progress * 0.55F),
                        color,
                        settings.glow,
                        Math.max(0, Math.min(3, Math.round(settings.style)))
                ));
            }
        }
        return List.copyOf(result);
    }

    private static List<HitParticleState> clearHits() {
        synchronized (HIT_PARTICLES) {
            HIT_PARTICLES.clear();
        }
        return List.of();
    }

    /**
     * Records a pulse centred under the entity: at its X and Z, just above the bottom of its
     * bounding box, with a start angle taken from the time and entity id.
     */
    private static void addGroundPulse(Entity center, long now) {
        AABB bounds = center.getBoundingBox();
        synchronized (GROUND_PULSES) {
            GROUND_PULSES.add(new GroundPulseBurst(
                    center.getX(),
                    bounds.minY + 0.025,
                    center.getZ(),
                    now,
                    (float) hash(now * 0.000000031 + center.getId()) * TAU
            ));
            // Only the newest 18 pulses are kept.
            while (GROUND_PULSES.size() > 18) {
                GROUND_PULSES.remove(0);
            }
        }
    }

    /**
     * Returns the interval in nanoseconds scaled by a jitter between minimumFactor and 1, with a
     * 0.25 s floor. For 3 s, factor 0.72 and a hash of 0.5, the jitter is 0.86 and the delay is
     * 2.58 s.
     */
    private static long randomizedDelay(float seconds, long seed, float minimumFactor) {
        double jitter = minimumFactor + (1.0 - minimumFactor) * hash(seed * 0.000000019);
        return Math.max(250_000_000L, (long) (seconds * jitter * 1_000_000_000.0));
    }

    /**
     * Picks a pseudo-random living player other than the local one within 96 blocks. If there is
     * none, it returns the local player when randomSelf is set, and null otherwise.
     */
    private static Player randomGhostPlayer(Minecraft client, VisualSettings.GhostPlayer settings, long now) {
        List<Player> choices = new ArrayList<>();
        for (Player player : client.level.players()) {
            if (player != client.player && player.isAlive() && player.distanceToSqr(client.player) <= 96.0 * 96.0) {
                choices.add(player);
            }
        }
        if (!choices.isEmpty()) {
            // The hash is scaled to a list index; Math.min keeps the index in range at the top
            // end.
            int index = Math.min(choices.size() - 1, (int) Math.floor(hash(now * 0.000000027) * choices.size()));
            return choices.get(index);
        }
        return settings.randomSelf ? client.player : null;
    }

    /**
     * Captures a render-state snapshot of the player at this moment. The ghost then stays at that
     * pose and spot while the player moves on.
     */
    private static void addGhost(Player player, long now) {
        Minecraft client = Minecraft.getInstance();
        if (client.level == null || player == null || !player.isAlive()) {
            return;
        }

        float partialTick = client.getDeltaTracker().getGameTimeDeltaPartialTick(true);
        // The dispatcher builds a new state for the player at the current partial tick. Only
        // avatar states are kept as ghosts.
        EntityRenderState state = client.getEntityRenderDispatcher().extractEntity(player, partialTick);
        if (!(state instanceof AvatarRenderState avatar)) {
            return;
        }

        // The name tag, score text, fire and shadow are removed so the copy shows only the body.
        state.nameTag = null;
        state.scoreText = null;
        state.displayFireAnimation = false;
        state.shadowPieces.clear();
        // Scale is saved at capture time, because submitGhostPass overwrites state.scale on every
        // pass.
        float baseScale = avatar.scale;
        synchronized (GHOST_BURSTS) {
            GHOST_BURSTS.add(new GhostBurst(avatar, now, baseScale));
            while (GHOST_BURSTS.size() > 16) {
                GHOST_BURSTS.remove(0);
            }
        }
    }

    /**
     * Builds the animated outline for the block under the crosshair, or returns null when no block
     * is targeted or it is more than 128 blocks from the camera.
     */
    private static BlockOutlineState extractBlockOutline(
            LevelExtractionContext context,
            VisualSettings.BlockOutline settings,
            Vec3 camera,
            long now
    ) {
        Minecraft client = Minecraft.getInstance();
        if (!(client.hitResult instanceof BlockHitResult hit) || hit.getType() != HitResult.Type.BLOCK) {
            return null;
        }

        BlockPos position = hit.getBlockPos();
        VoxelShape shape = context.level().getBlockState(position).getShape(context.level(), position);
        // A block with an empty outline shape is treated as a full cube, so an outline still
        // appears.
        AABB local = shape.isEmpty() ? new AABB(0, 0, 0, 1, 1, 1) : shape.bounds();
        AABB bounds = local.move(position).inflate(settings.inflate);
        if (bounds.getCenter().distanceToSqr(camera) > 128.0 * 128.0) {
            return null;
        }

        // Seconds within a 120 s window, which keeps the float time precise.
        float time = (now % 120_000_000_000L) / 1_000_000_000.0F;
        // wave cycles between 0 and 1 at four times animationSpeed radians per second.
        float wave = 0.5F + 0.5F * (float) Math.sin(time * settings.animationSpeed * 4.0F);
        // pulse scales how far the wave brightens the primary color: from 0.84 up to at most 1.0.
        float brightness = 0.84F + wave * settings.pulse * 0.16F;
        int first = VisualSettings.hueColor(settings.primaryHue, 0.70F, brightness, settings.lineOpacity);
        int second = VisualSettings.hueColor(settings.secondaryHue, 0.84F, 0.92F + wave * 0.08F, settings.lineOpacity);
        return new BlockOutlineState(
                bounds,
                settings.thickness * (1.0F + wave * settings.pulse),
                settings.glow,
                settings.fillOpacity,
                first,
                second,
                time * settings.animationSpeed
        );
    }

    /**
     * Expands each pulse as a ring of outlined ground blocks spreading from its centre, then fades
     * every block out by the end of its lifetime.
     */
    private static List<GroundBlockState> extractGroundPulses(LevelExtractionContext context, VisualSettings.GroundPulse settings, long now) {
        // Lifetime in nanoseconds with a 0.18 s floor.
        long lifetime = Math.max(180_000_000L, (long) (settings.lifetime * 1_000_000_000.0F));
        List<GroundBlockState> result = new ArrayList<>();
        // Ground lookups are shared by all pulses in this call, so overlapping pulses scan each
        // column once.
        Map<Long, AABB> surfaceCache = new HashMap<>();
        synchronized (GROUND_PULSES) {
            GROUND_PULSES.removeIf(pulse -> now - pulse.createdAt > lifetime);
            for (GroundPulseBurst pulse : GROUND_PULSES) {
                float progress = clamp((float) (now - pulse.createdAt) / lifetime, 0.0F, 1.0F);
                // Fraction of the lifetime spent spreading. Speed 1 gives 0.72, speed 2 gives 0.36
                // and speed 4 gives 0.18. Speeds below 0.2 count as 0.2, which gives 3.6 and is
                // clamped to 0.95.
                float travelEnd = clamp(0.72F / Math.max(0.20F, settings.speed), 0.18F, 0.95F);
                // The front reaches settings.radius at travelEnd and then stays there.
                float front = Math.min(1.0F, progress / travelEnd) * settings.radius;
                // Width of the fading band behind the front in blocks, at least 0.65.
                float trailBlocks = Math.max(0.65F, settings.ringCount);
                // After the front stops, every block ages a further trailBlocks by the end of the
                // lifetime, so the whole pattern fades to zero at progress 1.
                float completionAge = Math.max(0.0F, (progress - travelEnd) / (1.0F - travelEnd)) * trailBlocks;
                // Scans a square grid just large enough to hold the circle.
                int maximumOffset = Math.max(1, (int) Math.ceil(settings.radius));
                for (int offsetX = -maximumOffset; offsetX <= maximumOffset; offsetX++) {
                    for (int offsetZ = -maximumOffset; offsetZ <= maximumOffset; offsetZ++) {
                        float distance = (float) Math.sqrt(offsetX * offsetX + offsetZ * offsetZ);
                        // Skips cells outside the circle and cells the front has not reached yet.
                        // The 0.001 margin keeps cells at exactly the radius.
                        if (distance > settings.radius + 0.001F || distance > front + 0.001F) {
                            continue;
                        }

                        // Age is how far the front has passed this cell, plus the closing fade.
                        // With front 3, distance 2, trailBlocks 2 and no closing fade, the age is
                        // 1 and the linear fade is 0.5.
                        float age = Math.max(0.0F, front - distance) + completionAge;
                        float fade = clamp(1.0F - age / trailBlocks, 0.0F, 1.0F);
                        // Smoothstep softens the fade near both ends. A linear 0.5 stays 0.5, and
                        // 0.2 becomes 0.104.
                        fade = fade * fade * (3.0F - 2.0F * fade);
                        // Nearly invisible cells are skipped before the ground scan.
                        if (fade <= 0.008F) {
                            continue;
                        }

                        // Offsets are applied to the block containing the pulse centre, so the
                        // grid lines up with block edges.
                        int blockX = (int) Math.floor(pulse.x) + offsetX;
                        int blockZ = (int) Math.floor(pulse.z) + offsetZ;
                        AABB bounds = findGroundBlock(context, blockX, blockZ, pulse.y, surfaceCache);
                        if (bounds == null) {
                            continue;
                        }

                        // The blend is sin(2θ + phase + 5·progress) mapped to 0..1. It gives two
                        // color lobes around the ring that turn as the pulse ages.
                        float angleBlend = (float) Math.sin(Math.atan2(offsetZ, offsetX) * 2.0 + pulse.phase + progress * 5.0F) * 0.50F + 0.50F;
                        int first = VisualSettings.hueColor(settings.primaryHue, 0.68F, 1.0F, fade * settings.opacity * 0.92F);
                        int second = VisualSettings.hueColor(settings.secondaryHue, 0.84F, 1.0F, fade * settings.opacity * 0.86F);
                        result.add(new GroundBlockState(
                                bounds,
                                settings.thickness,
                                settings.glow,
                                lerpArgb(first, second, angleBlend),
                                lerpArgb(second, first, angleBlend)
                        ));
                    }
                }
            }
        }
        return List.copyOf(result);
    }

    /**
     * Finds the top collidable block in a column. It scans 10 blocks downward, starting one block
     * above the pulse's height.
     */
    private static AABB findGroundBlock(LevelExtractionContext context, int blockX, int blockZ, double originY, Map<Long, AABB> cache) {
        int startY = (int) Math.floor(originY) + 1;
        // Key is the column and its starting height, so pulses at different heights over the same
        // column are cached separately.
        long key = BlockPos.asLong(blockX, startY, blockZ);
        AABB cached = cache.get(key);
        if (cached != null) {
            return cached;
        }

        // Scan downwards for the first block with a collision shape.
        BlockPos.MutableBlockPos position = new BlockPos.MutableBlockPos();
        // Runs from startY down to startY - 9 inclusive. A column with no collision in that span
        // returns null and is not cached.
        for (int y = startY; y >= startY - 9; y--) {
            position.set(blockX, y, blockZ);
            VoxelShape shape = context.level().getBlockState(position).getCollisionShape(context.level(), position);
            if (!shape.isEmpty()) {
                // The collision bounds are grown by 0.012 so the outline sits just outside the
                // block faces.
                AABB bounds = shape.bounds().move(position).inflate(0.012);
                cache.put(key, bounds);
                return bounds;
            }
        }
        return null;
    }

    /**
     * Empties the pulse queue when the effect is off, so re-enabling starts with no old pulses.
     */
    private static List<GroundBlockState> clearGroundPulses() {
        synchronized (GROUND_PULSES) {
            GROUND_PULSES.clear();
        }
        return List.of();
    }

    /**
     * Builds fade and color data for each live ghost snapshot. The snapshot object itself is
     * passed on for submitGhosts to draw.
     */
    private static List<GhostState> extractGhosts(VisualSettings.GhostPlayer settings, long now) {
        // Lifetime in nanoseconds with a 0.18 s floor.
        long lifetime = Math.max(180_000_000L, (long) (settings.lifetime * 1_000_000_000.0F));
        List<GhostState> result = new ArrayList<>();
        synchronized (GHOST_BURSTS) {
            GHOST_BURSTS.removeIf(ghost -> now - ghost.createdAt > lifetime);
            for (GhostBurst ghost : GHOST_BURSTS) {
                float progress = clamp((float) (now - ghost.createdAt) / lifetime, 0.0F, 1.0F);
                // Squared fade, as in the jump effect: at progress 0.5 the colors keep a quarter
                // of their alpha.
                float fade = (1.0F - progress) * (1.0F - progress);
                int first = VisualSettings.hueColor(settings.primaryHue, 0.66F, 1.0F, fade * settings.opacity * 0.76F);
                int second = VisualSettings.hueColor(settings.secondaryHue, 0.86F, 1.0F, fade * settings.opacity * 0.52F);
                float outlineFade = fade * settings.opacity;
                // The outline hue moves from primary to secondary over the lifetime. The fade goes
                // in through the brightness argument, and the mask clears the top byte of the
                // result.
                int outline = VisualSettings.hueColor(lerpHue(settings.primaryHue, settings.secondaryHue, progress), 0.78F, outlineFade, 1.0F) & 0x00FFFFFF;
                result.add(new GhostState(
                        ghost.state,
                        ghost.baseScale,
                        progress,
                        settings.scale,
                        settings.rise,
                        settings.glow,
                        first,
                        second,
                        outline
                ));
            }
        }
        return List.copyOf(result);
    }

    private static List<GhostState> clearGhosts() {
        synchronized (GHOST_BURSTS) {
            GHOST_BURSTS.clear();
        }
        return List.of();
    }

    /**
     * Draws the snapshot published by the latest extract. The field is read once, so every effect
     * in this pass comes from the same frame.
     */
    private static void submit(LevelRenderContext context) {
        FrameState state = frameState;
        Vec3 camera = context.levelState().cameraRenderState.pos;
        Quaternionf orientation = context.levelState().cameraRenderState.orientation;

        for (HatState hat : state.hats) {
            submitHat(context, camera, hat);
        }
        if (!state.trails.isEmpty()) {
            submitTrails(context, camera, orientation, state.trails);
        }
        if (!state.jumps.isEmpty()) {
            submitJumps(context, camera, orientation, state.jumps);
        }
        if (!state.particles.isEmpty()) {
            submitFogParticles(context, camera, state.particles, orientation);
        }
        if (!state.hits.isEmpty()) {
            submitHitParticles(context, camera, orientation, state.hits);
        }
        if (state.block != null) {
            submitBlockOutline(context, camera, state.block);
        }
        if (!state.pulses.isEmpty()) {
            submitGroundPulses(context, camera, state.pulses);
        }
        if (!state.ghosts.isEmpty()) {
            submitGhosts(context, camera, state.ghosts);
        }
    }

    /**
     * The hat, halo and wings are separate switches; any mix of them can draw for the same entity.
     */
    private static void submitHat(LevelRenderContext context, Vec3 camera, HatState hat) {
        if (hat.chineseHat) {
            submitChineseHat(context, camera, hat);
        }
        if (hat.halo) {
            submitHalo(context, camera, hat);
        }
        if (hat.wings) {
            submitWings(context, camera, hat);
        }
    }

    /**
     * Draws a conical hat with a flat brim, and a wider glow disc when glow is above 0.01.
     */
    private static void submitChineseHat(LevelRenderContext context, Vec3 camera, HatState hat) {
        PoseStack poseStack = context.poseStack();
        poseStack.pushPose();
        // All geometry is placed relative to the camera, which keeps vertex coordinates small for
        // float precision.
        poseStack.translate(hat.x - camera.x, hat.y - camera.y, hat.z - camera.z);
        float radius = hat.width * 0.5F;
        float coneRadius = radius * 0.72F;
        // For a width of 0.48, the brim radius is 0.24, the cone radius 0.173 and the cone height
        // 0.221.
        float coneHeight = hat.width * 0.46F;
        // Triangle-fan mode matches drawCone and drawDisc, which emit a centre vertex followed by
        // rim vertices.
        context.submitNodeCollector().submitCustomGeometry(poseStack, RenderTypes.debugTriangleFan(), (pose, consumer) -> {
            drawCone(pose, consumer, coneRadius, coneHeight, hat.primaryColor, hat.secondaryColor);
        });
        context.submitNodeCollector().submitCustomGeometry(poseStack, RenderTypes.debugTriangleFan(), (pose, consumer) -> {
            drawDisc(pose, consumer, radius, 0.012F, hat.primaryColor, hat.secondaryColor);
        });
        if (hat.glow > 0.01F) {
            int glowColor = VectorRenderer.multiplyAlpha(hat.primaryColor, hat.glow * 0.22F);
            context.submitNodeCollector().submitCustomGeometry(poseStack, RenderTypes.debugTriangleFan(), (pose, consumer) -> {
                // The glow disc is 13% wider than the brim and sits slightly higher, at 0.020
                // instead of 0.012.
                drawDisc(pose, consumer, radius * 1.13F, 0.020F, glowColor, VectorRenderer.multiplyAlpha(hat.secondaryColor, hat.glow * 0.16F));
            });
        }
        poseStack.popPose();
    }

    /**
     * Draws a flat torus ring 0.14 above the hat anchor, with a thicker glow torus submitted
     * before the core ring.
     */
    private static void submitHalo(LevelRenderContext context, Vec3 camera, HatState hat) {
        PoseStack poseStack = context.poseStack();
        poseStack.pushPose();
        poseStack.translate(hat.x - camera.x, hat.y - camera.y + 0.14F, hat.z - camera.z);
        // The ring radius is 72% of the width; the core tube is 3.8% of the width thick.
        float radius = hat.width * 0.72F;
        if (hat.glow > 0.01F) {
            context.submitNodeCollector().submitCustomGeometry(poseStack, RenderTypes.debugQuads(), (pose, consumer) -> {
                drawTorus(
                        pose,
                        consumer,
                        radius,
                        hat.width * (0.075F + hat.glow * 0.055F),
                        VectorRenderer.multiplyAlpha(hat.primaryColor, hat.glow * 0.18F),
                        VectorRenderer.multiplyAlpha(hat.secondaryColor, hat.glow * 0.16F)
                );
            });
        }
        context.submitNodeCollector().submitCustomGeometry(poseStack, RenderTypes.debugQuads(), (pose, consumer) -> {
            drawTorus(pose, consumer, radius, hat.width * 0.038F, hat.primaryColor, hat.secondaryColor);
        });
        poseStack.popPose();
    }

    /**
     * Emits 32 × 8 quads (1,024 vertices) for a ring lying in the XZ plane. The color swings
     * between primary and secondary twice around the ring, following a sine of the major angle.
     */
    private static void drawTorus(
            PoseStack.Pose pose,
            VertexConsumer consumer,
            float radius,
            float tubeRadius,
            int primary,
            int secondary
    ) {
        int tubeSegments = 8;
        for (int major = 0; major < HAT_SEGMENTS; major++) {
            float a0 = major * TAU / HAT_SEGMENTS;
            float a1 = (major + 1) * TAU / HAT_SEGMENTS;
            float blend0 = major / (float) HAT_SEGMENTS;
            float blend1 = (major + 1) / (float) HAT_SEGMENTS;
            int color0 = lerpArgb(primary, secondary, 0.5F + 0.5F * (float) Math.sin(blend0 * TAU));
            int color1 = lerpArgb(primary, secondary, 0.5F + 0.5F * (float) Math.sin(blend1 * TAU));
            for (int minor = 0; minor < tubeSegments; minor++) {
                float b0 = minor * TAU / tubeSegments;
                float b1 = (minor + 1) * TAU / tubeSegments;
                putTorusVertex(pose, consumer, radius, tubeRadius, a0, b0, color0);
                putTorusVertex(pose, consumer, radius, tubeRadius, a1, b0, color1);
                putTorusVertex(pose, consumer, radius, tubeRadius, a1, b1, color1);
                putTorusVertex(pose, consumer, radius, tubeRadius, a0, b1, color0);
            }
        }
    }

    /**
     * Standard torus point: the minor angle places the vertex on the tube's circle, and the major
     * angle sweeps that circle around the Y axis.
     */
    private static void putTorusVertex(
            PoseStack.Pose pose,
            VertexConsumer consumer,
            float radius,
            float tubeRadius,
            float major,
            float minor,
            int color
    ) {
        float ring = radius + (float) Math.cos(minor) * tubeRadius;
        consumer.addVertex(pose, (float) Math.cos(major) * ring, (float) Math.sin(minor) * tubeRadius, (float) Math.sin(major) * ring).setColor(color);
    }

    /**
     * Draws wings at body height, turned to the entity's body yaw, with a wider glow copy when
     * glow is above 0.01.
     */
    private static void submitWings(LevelRenderContext context, Vec3 camera, HatState hat) {
        PoseStack poseStack = context.poseStack();
        poseStack.pushPose();
        poseStack.translate(hat.x - camera.x, hat.bodyY - camera.y, hat.z - camera.z);
        // The yaw is negated to rotate about positive Y, so the wing layout follows the direction
        // the body faces.
        poseStack.mulPose(Axis.YP.rotationDegrees(-hat.yaw));
        // Wing span is 1.72 times the hat width; the glow copy uses 110% of that.
        float span = hat.width * 1.72F;
        if (hat.glow > 0.01F) {
            context.submitNodeCollector().submitCustomGeometry(poseStack, RenderTypes.debugQuads(), (pose, consumer) -> {
                drawWings(
                        pose,
                        consumer,
                        span * 1.10F,
                        -0.170F,
                        VectorRenderer.multiplyAlpha(hat.primaryColor, hat.glow * 0.18F),
                        VectorRenderer.multiplyAlpha(hat.secondaryColor, hat.glow * 0.15F)
                );
            });
        }
        context.submitNodeCollector().submitCustomGeometry(poseStack, RenderTypes.debugQuads(), (pose, consumer) -> {
            drawWings(pose, consumer, span, -0.190F, hat.primaryColor, hat.secondaryColor);
        });
        poseStack.popPose();
    }

    /**
     * Builds five feathers on each side, mirrored by the side sign. Each lower feather starts
     * closer in and lower, and reaches further out. Tip height falls from 0.34 span on the top
     * feather to -0.22 span on the fifth.
     */
    private static void drawWings(PoseStack.Pose pose, VertexConsumer consumer, float span, float z, int primary, int secondary) {
        for (int side : new int[]{-1, 1}) {
            for (int feather = 0; feather < 5; feather++) {
                float rootX = side * span * (0.10F + feather * 0.025F);
                float rootY = span * (0.22F - feather * 0.055F);
                float tipX = side * span * (0.48F + feather * 0.105F);
                float tipY = span * (0.34F - feather * 0.140F);
                float breadth = span * (0.090F - feather * 0.008F);
                // Feathers alternate which color sits at the root and which at the tip.
                int rootColor = (feather & 1) == 0 ? primary : secondary;
                int tipColor = (feather & 1) == 0 ? secondary : primary;
                // Each lower feather is pushed further toward negative local z, at both root and
                // tip, so the feathers layer instead of lying in one plane.
                float rootZ = z - feather * span * 0.012F;
                float tipZ = z - span * (0.055F + feather * 0.024F);
                putExtrudedFeather(pose, consumer, rootX, rootY, tipX, tipY, breadth, rootZ, tipZ, span * 0.028F, side, rootColor, tipColor);
            }
        }
    }

    /**
     * Extrudes a four-cornered feather outline by ±depth along z into a closed slab of six quads
     * (24 vertices). The listed x, y and z values are the outline corners.
     */
    private static void putExtrudedFeather(
            PoseStack.Pose pose,
            VertexConsumer consumer,
            float rootX,
            float rootY,
            float tipX,
            float tipY,
            float breadth,
            float rootZ,
            float tipZ,
            float depth,
            int side,
            int rootColor,
            int tipColor
    ) {
        float[] x = {rootX, tipX - side * breadth * 0.22F, tipX, rootX};
        float[] y = {rootY + breadth * 0.58F, tipY + breadth * 0.38F, tipY, rootY - breadth * 0.58F};
        float[] z = {rootZ, tipZ, tipZ - depth * 0.18F, rootZ};
        int[] colors = {
                rootColor,
                VectorRenderer.multiplyAlpha(tipColor, 0.86F),
                tipColor,
                VectorRenderer.multiplyAlpha(rootColor, 0.74F)
        };

        // Front face, back face (reversed winding), then the four side walls.
        for (int index = 0; index < 4; index++) {
            consumer.addVertex(pose, x[index], y[index], z[index] + depth).setColor(colors[index]);
        }
        for (int index = 3; index >= 0; index--) {
            consumer.addVertex(pose, x[index], y[index], z[index] - depth).setColor(VectorRenderer.multiplyAlpha(colors[index], 0.76F));
        }
        for (int edge = 0; edge < 4; edge++) {
            // Wraps from corner 3 back to corner 0, closing the side wall.
            int next = (edge + 1) & 3;
            consumer.addVertex(pose, x[edge], y[edge], z[edge] + depth).setColor(colors[edge]);
            consumer.addVertex(pose, x[next], y[next], z[next] + depth).setColor(colors[next]);
            consumer.addVertex(pose, x[next], y[next], z[next] - depth).setColor(VectorRenderer.multiplyAlpha(colors[next], 0.70F));
            consumer.addVertex(pose, x[edge], y[edge], z[edge] - depth).setColor(VectorRenderer.multiplyAlpha(colors[edge], 0.70F));
        }
    }

    /**
     * Emits the apex and then 33 rim vertices. Angle index 32 repeats angle 0, which closes the
     * fan.
     */
    private static void drawCone(PoseStack.Pose pose, VertexConsumer consumer, float radius, float height, int topColor, int edgeColor) {
        consumer.addVertex(pose, 0.0F, height, 0.0F).setColor(topColor);
        for (int segment = 0; segment <= HAT_SEGMENTS; segment++) {
            float angle = segment * TAU / HAT_SEGMENTS;
            consumer.addVertex(pose, (float) Math.cos(angle) * radius, 0.0F, (float) Math.sin(angle) * radius).setColor(edgeColor);
        }
    }

    /**
     * Same fan layout as drawCone, but flat at height y.
     */
    private static void drawDisc(PoseStack.Pose pose, VertexConsumer consumer, float radius, float y, int centerColor, int edgeColor) {
        consumer.addVertex(pose, 0.0F, y, 0.0F).setColor(centerColor);
        for (int segment = 0; segment <= HAT_SEGMENTS; segment++) {
            float angle = segment * TAU / HAT_SEGMENTS;
            consumer.addVertex(pose, (float) Math.cos(angle) * radius, y, (float) Math.sin(angle) * radius).setColor(edgeColor);
        }
    }

    /**
     * Draws every fog mote as a camera-facing quad in one geometry submission. Each corner gets a
     * different multiplyAlpha factor.
     */
    private static void submitFogParticles(LevelRenderContext context, Vec3 camera, List<FogParticleState> particles, Quaternionf cameraOrientation) {
        // The camera's right and up axes are rotated into world space, so billboard quads always
        // face the viewer.
        Vector3f right = new Vector3f(1.0F, 0.0F, 0.0F).rotate(cameraOrientation);
        Vector3f up = new Vector3f(0.0F, 1.0F, 0.0F).rotate(cameraOrientation);
        PoseStack poseStack = context.poseStack();
        poseStack.pushPose();
        context.submitNodeCollector().submitCustomGeometry(poseStack, RenderTypes.debugQuads(), (pose, consumer) -> {
            for (FogParticleState particle : particles) {
                float x = (float) (particle.x - camera.x);
                float y = (float) (particle.y - camera.y);
                float z = (float) (particle.z - camera.z);
                putBillboardVertex(pose, consumer, x, y, z, right, up, -particle.size, -particle.size, VectorRenderer.multiplyAlpha(particle.color, 0.18F));
                putBillboardVertex(pose, consumer, x, y, z, right, up, particle.size, -particle.size, VectorRenderer.multiplyAlpha(particle.color, 0.45F));
                putBillboardVertex(pose, consumer, x, y, z, right, up, particle.size, particle.size, particle.color);
                putBillboardVertex(pose, consumer, x, y, z, right, up, -particle.size, particle.size, VectorRenderer.multiplyAlpha(particle.color, 0.45F));
            }
        });
        poseStack.popPose();
    }

    /**
     * Draws all trail segments in one quad submission and picks the draw routine from each
     * segment's style value.
     */
    private static void submitTrails(
            LevelRenderContext context,
            Vec3 camera,
            Quaternionf cameraOrientation,
            List<TrailSegmentState> trails
    ) {
        Vector3f right = new Vector3f(1.0F, 0.0F, 0.0F).rotate(cameraOrientation);
        Vector3f up = new Vector3f(0.0F, 1.0F, 0.0F).rotate(cameraOrientation);
        PoseStack poseStack = context.poseStack();
        poseStack.pushPose();
        context.submitNodeCollector().submitCustomGeometry(poseStack, RenderTypes.debugQuads(), (pose, consumer) -> {
            for (TrailSegmentState trail : trails) {
                switch (trail.style) {
                    case 1 -> drawTwinTrail(pose, consumer, trail, camera);
                    case 2 -> drawSparkTrail(pose, consumer, trail, camera, right, up);
                    case 3 -> drawHelixTrail(pose, consumer, trail, camera);
                    default -> drawRibbonTrail(pose, consumer, trail, camera);
                }
            }
        });
        poseStack.popPose();
    }

    /**
     * Style 0: a vertical ribbon, a slightly taller glow ribbon behind it when glow is on, and a
     * thin camera-facing strip mixed 22% toward white so it reads from any angle.
     */
    private static void drawRibbonTrail(PoseStack.Pose pose, VertexConsumer consumer, TrailSegmentState trail, Vec3 camera) {
        if (trail.glow > 0.01F) {
            drawVerticalRibbon(pose, consumer, trail.start, trail.end, camera, trail.height * (1.06F + trail.glow * 0.12F), trail.glowColor);
        }
        drawVerticalRibbon(pose, consumer, trail.start, trail.end, camera, trail.height, trail.coreColor);
        drawCameraRibbon(pose, consumer, trail.start, trail.end, camera, trail.width * 0.32F, lerpArgb(trail.coreColor, 0xFFFFFFFF, 0.22F));
    }

    /**
     * Style 1: two parallel strands, each offset sideways by 1.65 times the width. The second
     * strand's color is mixed 18% toward white.
     */
    private static void drawTwinTrail(PoseStack.Pose pose, VertexConsumer consumer, TrailSegmentState trail, Vec3 camera) {
        Vec3 side = horizontalTrailSide(trail.start, trail.end).scale(trail.width * 1.65F);
        for (int strand : new int[]{-1, 1}) {
            Vec3 offset = side.scale(strand);
            Vec3 start = trail.start.add(offset);
            Vec3 end = trail.end.add(offset);
            int core = strand < 0 ? trail.coreColor : lerpArgb(trail.coreColor, 0xFFFFFFFF, 0.18F);
            if (trail.glow > 0.01F) {
                drawVerticalRibbon(pose, consumer, start, end, camera, trail.height * (0.82F + trail.glow * 0.12F), trail.glowColor);
            }
            drawVerticalRibbon(pose, consumer, start, end, camera, trail.height * 0.72F, core);
            drawCameraRibbon(pose, consumer, start, end, camera, trail.width * 0.24F, core);
        }
    }

    /**
     * Style 2: two diamond sparks per segment, at 25% and 75% along it, bobbing up and down by up
     * to 0.42 of the trail height.
     */
    private static void drawSparkTrail(
            PoseStack.Pose pose,
            VertexConsumer consumer,
            TrailSegmentState trail,
            Vec3 camera,
            Vector3f right,
            Vector3f up
    ) {
        for (int spark = 0; spark < 2; spark++) {
            float amount = 0.25F + spark * 0.50F;
            Vec3 point = trail.start.lerp(trail.end, amount)
                    .add(0.0, Math.sin(trail.phase + spark * 1.7F) * trail.height * 0.42F, 0.0);
            float x = (float) (point.x - camera.x);
            float y = (float) (point.y - camera.y);
            float z = (float) (point.z - camera.z);
            float size = trail.width * (1.25F + spark * 0.18F);
            if (trail.glow > 0.01F) {
                // The glow diamond is 2 to 4.3 times the spark size, depending on glow.
                putDiamond(pose, consumer, x, y, z, right, up, size * (2.0F + trail.glow * 2.3F), trail.glowColor);
            }
            putDiamond(pose, consumer, x, y, z, right, up, size, spark == 0 ? trail.coreColor : lerpArgb(trail.coreColor, 0xFFFFFFFF, 0.24F));
        }
    }

    /**
     * Style 3: two strands half a turn apart, wound around the path. The end phase is 0.82 past
     * the start, the same step extractTrails adds per segment, so a strand's end phase matches the
     * next segment's start phase.
     */
    private static void drawHelixTrail(PoseStack.Pose pose, VertexConsumer consumer, TrailSegmentState trail, Vec3 camera) {
        Vec3 side = horizontalTrailSide(trail.start, trail.end);
        for (int strand : new int[]{0, 1}) {
            float phase0 = trail.phase + strand * (float) Math.PI;
            float phase1 = phase0 + 0.82F;
            float lateral = trail.width * 2.05F;
            float vertical = trail.height * 0.50F;
            Vec3 start = trail.start.add(side.scale(Math.sin(phase0) * lateral)).add(0.0, Math.cos(phase0) * vertical, 0.0);
            Vec3 end = trail.end.add(side.scale(Math.sin(phase1) * lateral)).add(0.0, Math.cos(phase1) * vertical, 0.0);
            int core = strand == 0 ? trail.coreColor : lerpArgb(trail.coreColor, 0xFFFFFFFF, 0.20F);
            if (trail.glow > 0.01F) {
                drawCameraRibbon(pose, consumer, start, end, camera, trail.width * (1.5F + trail.glow * 1.8F), trail.glowColor);
            }
            drawCameraRibbon(pose, consumer, start, end, camera, trail.width * 0.52F, core);
        }
    }

    /**
     * Returns the horizontal unit vector to the left of the path, (-dz, 0, dx) divided by the
     * length. A segment with almost no horizontal movement falls back to +X.
     */
    private static Vec3 horizontalTrailSide(Vec3 start, Vec3 end) {
        Vec3 direction = end.subtract(start);
        double length = Math.sqrt(direction.x * direction.x + direction.z * direction.z);
        if (length < 0.0001) {
            return new Vec3(1.0, 0.0, 0.0);
        }
        return new Vec3(-direction.z / length, 0.0, direction.x / length);
    }

    /**
     * One quad hanging vertically along the segment, centred on the path, with the lower edge
     * using the color multiplied at 0.42.
     */
    private static void drawVerticalRibbon(
            PoseStack.Pose pose,
            VertexConsumer consumer,
            Vec3 start,
            Vec3 end,
            Vec3 camera,
            float height,
            int color
    ) {
        float halfHeight = height * 0.5F;
        int lower = VectorRenderer.multiplyAlpha(color, 0.42F);
        consumer.addVertex(pose, (float) (start.x - camera.x), (float) (start.y - camera.y - halfHeight), (float) (start.z - camera.z)).setColor(lower);
        consumer.addVertex(pose, (float) (end.x - camera.x), (float) (end.y - camera.y - halfHeight), (float) (end.z - camera.z)).setColor(lower);
        consumer.addVertex(pose, (float) (end.x - camera.x), (float) (end.y - camera.y + halfHeight), (float) (end.z - camera.z)).setColor(color);
        consumer.addVertex(pose, (float) (start.x - camera.x), (float) (start.y - camera.y + halfHeight), (float) (start.z - camera.z)).setColor(color);
    }

    /**
     * Builds a strip whose width points across both the segment and the line to the camera, so the
     * strip faces the viewer from any angle.
     */
    private static void drawCameraRibbon(
            PoseStack.Pose pose,
            VertexConsumer consumer,
            Vec3 start,
            Vec3 end,
            Vec3 camera,
            float halfWidth,
            int color
    ) {
        Vector3f direction = new Vector3f((float) (end.x - start.x), (float) (end.y - start.y), (float) (end.z - start.z));
        Vec3 middle = start.add(end).scale(0.5);
        Vector3f toCamera = new Vector3f((float) (camera.x - middle.x), (float) (camera.y - middle.y), (float) (camera.z - middle.z));
        // The cross product is near zero when the segment is very short or points straight at the
        // camera; world up is used then.
        Vector3f side = direction.cross(toCamera);
        if (side.lengthSquared() < 0.000001F) {
            side.set(0.0F, 1.0F, 0.0F);
        }
        // JOML's normalize with a length argument resizes the vector to halfWidth, so the strip is
        // 2 × halfWidth wide.
        side.normalize(halfWidth);

        float sx = (float) (start.x - camera.x);
        float sy = (float) (start.y - camera.y);
        float sz = (float) (start.z - camera.z);
        float ex = (float) (end.x - camera.x);
        float ey = (float) (end.y - camera.y);
        float ez = (float) (end.z - camera.z);
        consumer.addVertex(pose, sx - side.x, sy - side.y, sz - side.z).setColor(color);
        consumer.addVertex(pose, ex - side.x, ey - side.y, ez - side.z).setColor(color);
        consumer.addVertex(pose, ex + side.x, ey + side.y, ez + side.z).setColor(color);
        consumer.addVertex(pose, sx + side.x, sy + side.y, sz + side.z).setColor(color);
    }

    /**
     * Draws every jump's ring shape and spark ring in a single quad submission.
     */
    private static void submitJumps(LevelRenderContext context, Vec3 camera, Quaternionf cameraOrientation, List<JumpState> jumps) {
        Vector3f right = new Vector3f(1.0F, 0.0F, 0.0F).rotate(cameraOrientation);
        Vector3f up = new Vector3f(0.0F, 1.0F, 0.0F).rotate(cameraOrientation);
        PoseStack poseStack = context.poseStack();
        poseStack.pushPose();
        context.submitNodeCollector().submitCustomGeometry(poseStack, RenderTypes.debugQuads(), (pose, consumer) -> {
            for (JumpState jump : jumps) {
                drawJumpStyle(pose, consumer, jump, camera);
                drawJumpSparks(pose, consumer, jump, camera, right, up);
            }
        });
        poseStack.popPose();
    }

    /**
     * Picks the ring shape from style (0 ring, 1 double ring, 2 spiral, 3 starburst) and draws
     * each with a glow pass first when glow is above 0.01.
     */
    private static void drawJumpStyle(PoseStack.Pose pose, VertexConsumer consumer, JumpState jump, Vec3 camera) {
        int glowFirst = VectorRenderer.multiplyAlpha(jump.primaryColor, jump.glow * 0.20F);
        int glowSecond = VectorRenderer.multiplyAlpha(jump.secondaryColor, jump.glow * 0.18F);
        // The glow band grows with glow. A ringWidth of 0.05 and glow of 0.5 give 0.05 × 4.0 =
        // 0.2.
        float glowWidth = jump.ringWidth * (2.3F + jump.glow * 3.4F);
        switch (jump.style) {
            case 1 -> {
                if (jump.glow > 0.01F) {
                    drawRing(pose, consumer, jump, camera, jump.radius, glowWidth, glowFirst, glowSecond);
                    // The inner ring of the double style is at 67% radius and 72% width, with the
                    // colors swapped.
                    drawRing(pose, consumer, jump, camera, jump.radius * 0.67F, glowWidth * 0.72F, glowSecond, glowFirst);
                }
                drawRing(pose, consumer, jump, camera, jump.radius, jump.ringWidth, jump.primaryColor, jump.secondaryColor);
                drawRing(pose, consumer, jump, camera, jump.radius * 0.67F, jump.ringWidth * 0.72F, jump.secondaryColor, jump.primaryColor);
            }
            case 2 -> {
                if (jump.glow > 0.01F) {
                    drawSpiralWave(pose, consumer, jump, camera, glowWidth, glowFirst, glowSecond);
                }
                drawSpiralWave(pose, consumer, jump, camera, jump.ringWidth, jump.primaryColor, jump.secondaryColor);
            }
            case 3 -> {
                if (jump.glow > 0.01F) {
                    drawStarburstWave(pose, consumer, jump, camera, glowWidth * 0.66F, glowFirst, glowSecond);
                }
                drawStarburstWave(pose, consumer, jump, camera, jump.ringWidth, jump.primaryColor, jump.secondaryColor);
            }
            default -> {
                if (jump.glow > 0.01F) {
                    drawRing(pose, consumer, jump, camera, jump.radius, glowWidth, glowFirst, glowSecond);
                }
                drawRing(pose, consumer, jump, camera, jump.radius, jump.ringWidth, jump.primaryColor, jump.secondaryColor);
            }
        }
    }

    /**
     * Draws a flat annulus from 48 quads a little above the burst height, turned by the burst
     * phase. Each quad alternates the two colors, and the outer edge uses the color multiplied at
     * 0.42.
     */
    private static void drawRing(PoseStack.Pose pose, VertexConsumer consumer, JumpState jump, Vec3 camera, float radius, float width, int firstColor, int secondColor) {
        int segments = 48;
        // The inner edge stays at least 0.01 from the centre, so a small, wide ring never crosses
        // itself.
        float inner = Math.max(0.01F, radius - width);
        float outer = radius + width;
        float y = (float) (jump.y - camera.y + 0.012);
        for (int segment = 0; segment < segments; segment++) {
            float a0 = jump.phase + segment * TAU / segments;
            float a1 = jump.phase + (segment + 1) * TAU / segments;
            int color0 = (segment & 1) == 0 ? firstColor : secondColor;
            int color1 = (segment & 1) == 0 ? secondColor : firstColor;
            float x0i = (float) (jump.x - camera.x + Math.cos(a0) * inner);
            float z0i = (float) (jump.z - camera.z + Math.sin(a0) * inner);
            float x1i = (float) (jump.x - camera.x + Math.cos(a1) * inner);
            float z1i = (float) (jump.z - camera.z + Math.sin(a1) * inner);
            float x0o = (float) (jump.x - camera.x + Math.cos(a0) * outer);
            float z0o = (float) (jump.z - camera.z + Math.sin(a0) * outer);
            float x1o = (float) (jump.x - camera.x + Math.cos(a1) * outer);
            float z1o = (float) (jump.z - camera.z + Math.sin(a1) * outer);
            consumer.addVertex(pose, x0i, y, z0i).setColor(color0);
            consumer.addVertex(pose, x1i, y, z1i).setColor(color1);
            consumer.addVertex(pose, x1o, y, z1o).setColor(VectorRenderer.multiplyAlpha(color1, 0.42F));
            consumer.addVertex(pose, x0o, y, z0o).setColor(VectorRenderer.multiplyAlpha(color0, 0.42F));
        }
    }

    /**
     * Two arms half a turn apart, each making 1.65 turns as it grows from 14% to 100% of the
     * radius. Each arm is drawn as 44 ground strips fading from the first color to the second.
     */
    private static void drawSpiralWave(PoseStack.Pose pose, VertexConsumer consumer, JumpState jump, Vec3 camera, float width, int firstColor, int secondColor) {
        int segments = 44;
        for (int arm = 0; arm < 2; arm++) {
            for (int segment = 0; segment < segments; segment++) {
                float t0 = segment / (float) segments;
                float t1 = (segment + 1) / (float) segments;
                float a0 = jump.phase + arm * (float) Math.PI + t0 * TAU * 1.65F;
                float a1 = jump.phase + arm * (float) Math.PI + t1 * TAU * 1.65F;
                float r0 = jump.radius * (0.14F + t0 * 0.86F);
                float r1 = jump.radius * (0.14F + t1 * 0.86F);
                Vec3 start = new Vec3(jump.x + Math.cos(a0) * r0, jump.y + 0.018, jump.z + Math.sin(a0) * r0);
                Vec3 end = new Vec3(jump.x + Math.cos(a1) * r1, jump.y + 0.018, jump.z + Math.sin(a1) * r1);
                int color = lerpArgb(firstColor, secondColor, t0);
                drawGroundStrip(pose, consumer, start, end, camera, width, color);
            }
        }
    }

    /**
     * Twelve rays 30° apart. Inner ends alternate between 18% and 42% of the radius, and every
     * third ray reaches 105% instead of 88%.
     */
    private static void drawStarburstWave(PoseStack.Pose pose, VertexConsumer consumer, JumpState jump, Vec3 camera, float width, int firstColor, int secondColor) {
        for (int ray = 0; ray < 12; ray++) {
            float angle = jump.phase + ray * 0.5235988F;
            float inner = jump.radius * (ray % 2 == 0 ? 0.18F : 0.42F);
            float outer = jump.radius * (ray % 3 == 0 ? 1.05F : 0.88F);
            Vec3 start = new Vec3(jump.x + Math.cos(angle) * inner, jump.y + 0.020, jump.z + Math.sin(angle) * inner);
            Vec3 end = new Vec3(jump.x + Math.cos(angle) * outer, jump.y + 0.020, jump.z + Math.sin(angle) * outer);
            drawGroundStrip(pose, consumer, start, end, camera, width, (ray & 1) == 0 ? firstColor : secondColor);
        }
    }

    /**
     * A flat horizontal strip along the segment, 2 × halfWidth wide. A segment with no horizontal
     * length draws nothing.
     */
    private static void drawGroundStrip(PoseStack.Pose pose, VertexConsumer consumer, Vec3 start, Vec3 end, Vec3 camera, float halfWidth, int color) {
        Vec3 direction = end.subtract(start);
        double length = Math.sqrt(direction.x * direction.x + direction.z * direction.z);
        if (length < 0.0001) {
            return;
        }

        double sideX = -direction.z / length * halfWidth;
        double sideZ = direction.x / length * halfWidth;
        consumer.addVertex(pose, (float) (start.x - camera.x - sideX), (float) (start.y - camera.y), (float) (start.z - camera.z - sideZ)).setColor(color);
        consumer.addVertex(pose, (float) (end.x - camera.x - sideX), (float) (end.y - camera.y), (float) (end.z - camera.z - sideZ)).setColor(color);
        consumer.addVertex(pose, (float) (end.x - camera.x + sideX), (float) (end.y - camera.y), (float) (end.z - camera.z + sideZ)).setColor(VectorRenderer.multiplyAlpha(color, 0.55F));
        consumer.addVertex(pose, (float) (start.x - camera.x + sideX), (float) (start.y - camera.y), (float) (start.z - camera.z + sideZ)).setColor(VectorRenderer.multiplyAlpha(color, 0.55F));
    }

    /**
     * Places particleCount diamond sparks evenly around the ring at 78% to 106% of its radius.
     * They rise by progress × lift and wobble by up to 0.07.
     */
    private static void drawJumpSparks(
            PoseStack.Pose pose,
            VertexConsumer consumer,
            JumpState jump,
            Vec3 camera,
            Vector3f right,
            Vector3f up
    ) {
        for (int index = 0; index < jump.particleCount; index++) {
            // The seed depends only on the index and burst phase, so each spark keeps its own size
            // and distance from frame to frame.
            double seed = hash(index * 17.31 + jump.phase * 9.7);
            float angle = jump.phase + index * TAU / jump.particleCount;
            float distance = jump.radius * (0.78F + (float) seed * 0.28F);
            float x = (float) (jump.x - camera.x + Math.cos(angle) * distance);
            float y = (float) (jump.y - camera.y + jump.progress * jump.lift + Math.sin(angle * 3.0F + jump.progress * 8.0F) * 0.07F);
            float z = (float) (jump.z - camera.z + Math.sin(angle) * distance);
            float size = jump.particleSize * (0.70F + (float) seed * 0.55F);
            int color = (index & 1) == 0 ? jump.primaryColor : jump.secondaryColor;
            putBillboardVertex(pose, consumer, x, y, z, right, up, 0.0F, -size, color);
            putBillboardVertex(pose, consumer, x, y, z, right, up, size, 0.0F, VectorRenderer.multiplyAlpha(color, 0.62F));
            putBillboardVertex(pose, consumer, x, y, z, right, up, 0.0F, size, color);
            putBillboardVertex(pose, consumer, x, y, z, right, up, -size, 0.0F, VectorRenderer.multiplyAlpha(color, 0.62F));
        }
    }

    /**
     * Draws hit sparks in one quad submission. The style value picks the shape: 1 a vertical
     * streak, 2 a cross, 3 a diamond circled by four small diamonds, and 0 a plain diamond; each
     * is drawn over a larger glow copy.
     */
    private static void submitHitParticles(
            LevelRenderContext context,
            Vec3 camera,
            Quaternionf cameraOrientation,
            List<HitParticleState> particles
    ) {
        Vector3f right = new Vector3f(1.0F, 0.0F, 0.0F).rotate(cameraOrientation);
        Vector3f up = new Vector3f(0.0F, 1.0F, 0.0F).rotate(cameraOrientation);
        PoseStack poseStack = context.poseStack();
        poseStack.pushPose();
        context.submitNodeCollector().submitCustomGeometry(poseStack, RenderTypes.debugQuads(), (pose, consumer) -> {
            for (HitParticleState particle : particles) {
                float x = (float) (particle.position.x - camera.x);
                float y = (float) (particle.position.y - camera.y);
                float z = (float) (particle.position.z - camera.z);
                // Glow size runs from 1.8 to 4.6 times the spark size, depending on glow.
                float glowSize = particle.size * (1.8F + particle.glow * 2.8F);
                int glow = VectorRenderer.multiplyAlpha(particle.color, particle.glow * 0.16F);
                switch (particle.style) {
                    case 1 -> {
                        putBillboardRect(pose, consumer, x, y, z, right, up, glowSize * 0.34F, glowSize * 1.65F, glow);
                        putBillboardRect(pose, consumer, x, y, z, right, up, particle.size * 0.22F, particle.size * 1.45F, particle.color);
                    }
                    case 2 -> {
                        putBillboardRect(pose, consumer, x, y, z, right, up, glowSize * 1.45F, glowSize * 0.18F, glow);
                        putBillboardRect(pose, consumer, x, y, z, right, up, glowSize * 0.18F, glowSize * 1.45F, glow);
                        putBillboardRect(pose, consumer, x, y, z, right, up, particle.size * 1.15F, particle.size * 0.10F, particle.color);
                        putBillboardRect(pose, consumer, x, y, z, right, up, particle.size * 0.10F, particle.size * 1.15F, particle.color);
                    }
                    case 3 -> {
                        putDiamond(pose, consumer, x, y, z, right, up, glowSize, glow);
                        putDiamond(pose, consumer, x, y, z, right, up, particle.size * 0.72F, particle.color);
                        for (int rune = 0; rune < 4; rune++) {
                            // The four small diamonds sit a quarter turn apart. Their angle
                            // depends on size, which grows with age in extractHits, so they turn
                            // as the spark ages.
                            float angle = rune * 1.5707964F + particle.size * 7.0F;
                            float orbit = particle.size * 1.75F;
                            putDiamond(pose, consumer,
                                    x + right.x * (float) Math.cos(angle) * orbit + up.x * (float) Math.sin(angle) * orbit,
                                    y + right.y * (float) Math.cos(angle) * orbit + up.y * (float) Math.sin(angle) * orbit,
                                    z + right.z * (float) Math.cos(angle) * orbit + up.z * (float) Math.sin(angle) * orbit,
                                    right,
                                    up,
                                    particle.size * 0.24F,
                                    particle.color);
                        }
                    }
                    default -> {
                        putDiamond(pose, consumer, x, y, z, right, up, glowSize, glow);
                        putDiamond(pose, consumer, x, y, z, right, up, particle.size, particle.color);
                    }
                }
            }
        });
        poseStack.popPose();
    }

    /**
     * A camera-facing rectangle with half-extents along the right and up axes. Its left corners
     * use the color multiplied at 0.45.
     */
    private static void putBillboardRect(
            PoseStack.Pose pose,
            VertexConsumer consumer,
            float x,
            float y,
            float z,
            Vector3f right,
            Vector3f up,
            float halfWidth,
            float halfHeight,
            int color
    ) {
        putBillboardVertex(pose, consumer, x, y, z, right, up, -halfWidth, -halfHeight, VectorRenderer.multiplyAlpha(color, 0.45F));
        putBillboardVertex(pose, consumer, x, y, z, right, up, halfWidth, -halfHeight, color);
        putBillboardVertex(pose, consumer, x, y, z, right, up, halfWidth, halfHeight, color);
        putBillboardVertex(pose, consumer, x, y, z, right, up, -halfWidth, halfHeight, VectorRenderer.multiplyAlpha(color, 0.45F));
    }

    /**
     * Draws the optional translucent fill, then the 12 box edges as camera-facing strips, with a
     * wider glow strip under each edge when glow is on.
     */
    private static void submitBlockOutline(LevelRenderContext context, Vec3 camera, BlockOutlineState block) {
        PoseStack poseStack = context.poseStack();
        poseStack.pushPose();
        context.submitNodeCollector().submitCustomGeometry(poseStack, RenderTypes.debugQuads(), (pose, consumer) -> {
            if (block.fillOpacity > 0.001F) {
                drawBoxFill(pose, consumer, block, camera);
            }
            Vec3[] corners = boxCorners(block.bounds);
            // Each pair indexes boxCorners: first the four edges of the min-Z face, then the max-Z
            // face, then the four edges joining them.
            int[][] edges = {
                    {0, 1}, {1, 3}, {3, 2}, {2, 0},
                    {4, 5}, {5, 7}, {7, 6}, {6, 4},
                    {0, 4}, {1, 5}, {2, 6}, {3, 7}
            };
            for (int index = 0; index < edges.length; index++) {
                Vec3 start = corners[edges[index][0]];
                Vec3 end = corners[edges[index][1]];
                // Edge colors alternate, and the alternation shifts by one each time phase × 3
                // passes a whole number, so the colors appear to march around the box.
                int color = (((index + (int) (block.phase * 3.0F)) & 1) == 0) ? block.primaryColor : block.secondaryColor;
                if (block.glow > 0.01F) {
                    drawCameraRibbon(pose, consumer, start, end, camera, block.thickness * (3.2F + block.glow * 4.8F), VectorRenderer.multiplyAlpha(color, block.glow * 0.17F));
                }
                drawCameraRibbon(pose, consumer, start, end, camera, block.thickness, color);
            }
        });
        poseStack.popPose();
    }

    /**
     * Corner index bits select the max side of each axis: bit 0 for X, bit 1 for Y and bit 2 for
     * Z. Index 5 is (maxX, minY, maxZ).
     */
    private static Vec3[] boxCorners(AABB box) {
        return new Vec3[]{
                new Vec3(box.minX, box.minY, box.minZ),
                new Vec3(box.maxX, box.minY, box.minZ),
                new Vec3(box.minX, box.maxY, box.minZ),
                new Vec3(box.maxX, box.maxY, box.minZ),
                new Vec3(box.minX, box.minY, box.maxZ),
                new Vec3(box.maxX, box.minY, box.maxZ),
                new Vec3(box.minX, box.maxY, box.maxZ),
                new Vec3(box.maxX, box.maxY, box.maxZ)
        };
    }

    /**
     * Fills the six box faces as quads using boxCorners indices. Two opposite corners of each face
     * use the primary fill color and the other two the secondary at 72% of the fill opacity.
     */
    private static void drawBoxFill(PoseStack.Pose pose, VertexConsumer consumer, BlockOutlineState block, Vec3 camera) {
        Vec3[] corners = boxCorners(block.bounds);
        int first = VectorRenderer.multiplyAlpha(block.primaryColor, block.fillOpacity);
        int second = VectorRenderer.multiplyAlpha(block.secondaryColor, block.fillOpacity * 0.72F);
        int[][] faces = {
                {0, 1, 3, 2}, {4, 6, 7, 5}, {0, 2, 6, 4},
                {1, 5, 7, 3}, {0, 4, 5, 1}, {2, 3, 7, 6}
        };
        for (int faceIndex = 0; faceIndex < faces.length; faceIndex++) {
            int[] face = faces[faceIndex];
            putWorldVertex(pose, consumer, corners[face[0]], camera, first);
            putWorldVertex(pose, consumer, corners[face[1]], camera, second);
            putWorldVertex(pose, consumer, corners[face[2]], camera, second);
            putWorldVertex(pose, consumer, corners[face[3]], camera, first);
        }
    }

    private static void putWorldVertex(PoseStack.Pose pose, VertexConsumer consumer, Vec3 point, Vec3 camera, int color) {
        consumer.addVertex(pose, (float) (point.x - camera.x), (float) (point.y - camera.y), (float) (point.z - camera.z)).setColor(color);
    }

    /**
     * Outlines every block the pulses reached, using the same edge layout as the block outline.
     * Colors alternate by edge index, with no time shift.
     */
    private static void submitGroundPulses(LevelRenderContext context, Vec3 camera, List<GroundBlockState> blocks) {
        PoseStack poseStack = context.poseStack();
        poseStack.pushPose();
        context.submitNodeCollector().submitCustomGeometry(poseStack, RenderTypes.debugQuads(), (pose, consumer) -> {
            int[][] edges = {
                    {0, 1}, {1, 3}, {3, 2}, {2, 0},
                    {4, 5}, {5, 7}, {7, 6}, {6, 4},
                    {0, 4}, {1, 5}, {2, 6}, {3, 7}
            };
            for (GroundBlockState block : blocks) {
                Vec3[] corners = boxCorners(block.bounds);
                for (int edgeIndex = 0; edgeIndex < edges.length; edgeIndex++) {
                    Vec3 start = corners[edges[edgeIndex][0]];
                    Vec3 end = corners[edges[edgeIndex][1]];
                    int color = (edgeIndex & 1) == 0 ? block.primaryColor : block.secondaryColor;
                    if (block.glow > 0.01F) {
                        drawCameraRibbon(pose, consumer, start, end, camera, block.thickness * (3.0F + block.glow * 4.0F), VectorRenderer.multiplyAlpha(color, block.glow * 0.19F));
                    }
                    drawCameraRibbon(pose, consumer, start, end, camera, block.thickness, color);
                }
            }
        });
        poseStack.popPose();
    }

    /**
     * Draws each ghost by submitting its stored avatar state through the normal entity renderer
     * twice: a body pass and a slightly larger shell pass.
     */
    private static void submitGhosts(LevelRenderContext context, Vec3 camera, List<GhostState> ghosts) {
        Minecraft client = Minecraft.getInstance();
        for (GhostState ghost : ghosts) {
            AvatarRenderState state = ghost.state;
            float oldScale = state.scale;
            int oldOutline = state.outlineColor;
            int oldLight = state.lightCoords;
            // The stored state is changed only for these submissions, and the finally block
            // restores scale, outline and light. The snapshot keeps its captured values for the
            // next frame even if a submission throws.
            try {
                state.outlineColor = ghost.outlineColor;
                // Full-bright light coordinates.
                state.lightCoords = 15728880;
                submitGhostPass(client, context, camera, ghost, ghost.primaryColor, 1.0F);
                // The shell pass uses the secondary tint and a scale 1.2% larger, plus a further
                // 1.2% per unit of glow.
                submitGhostPass(client, context, camera, ghost, ghost.secondaryColor, 1.012F + ghost.glow * 0.012F);
            } finally {
                styledGhostState = null;
                state.scale = oldScale;
                state.outlineColor = oldOutline;
                state.lightCoords = oldLight;
            }
        }
    }

    /**
     * Sets the scale and the tint marker, then submits the state at its captured position, raised
     * by rise × progress and by a small lift for the shell. With glow 1, the shell scale is 1.024
     * and the extra lift is 0.024 × 0.18 ≈ 0.0043.
     */
    private static void submitGhostPass(Minecraft client, LevelRenderContext context, Vec3 camera, GhostState ghost, int tint, float shellScale) {
        AvatarRenderState state = ghost.state;
        state.scale = ghost.baseScale * ghost.scale * shellScale;
        styledGhostState = state;
        styledGhostTint = tint;
        client.getEntityRenderDispatcher().submit(
                state,
                context.levelState().cameraRenderState,
                state.x - camera.x,
                state.y + ghost.rise * ghost.progress - camera.y + (shellScale - 1.0F) * 0.18F,
                state.z - camera.z,
                context.poseStack(),
                context.submitNodeCollector()
        );
    }

    /**
     * Blends two packed ARGB colors channel by channel after clamping amount to 0..1. Unsigned
     * shifts keep the alpha byte from sign extending.
     */
    private static int lerpArgb(int first, int second, float amount) {
        amount = clamp(amount, 0.0F, 1.0F);
        int a = Math.round(((first >>> 24) & 255) + (((second >>> 24) & 255) - ((first >>> 24) & 255)) * amount);
        int r = Math.round(((first >>> 16) & 255) + (((second >>> 16) & 255) - ((first >>> 16) & 255)) * amount);
        int g = Math.round(((first >>> 8) & 255) + (((second >>> 8) & 255) - ((first >>> 8) & 255)) * amount);
        int b = Math.round((first & 255) + ((second & 255) - (first & 255)) * amount);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /**
     * A camera-facing diamond with its points on the up and right axes. The side points use the
     * color multiplied at 0.64.
     */
    private static void putDiamond(
            PoseStack.Pose pose,
            VertexConsumer consumer,
            float x,
            float y,
            float z,
            Vector3f right,
            Vector3f up,
            float size,
            int color
    ) {
        putBillboardVertex(pose, consumer, x, y, z, right, up, 0.0F, -size, color);
        putBillboardVertex(pose, consumer, x, y, z, right, up, size, 0.0F, VectorRenderer.multiplyAlpha(color, 0.64F));
        putBillboardVertex(pose, consumer, x, y, z, right, up, 0.0F, size, color);
        putBillboardVertex(pose, consumer, x, y, z, right, up, -size, 0.0F, VectorRenderer.multiplyAlpha(color, 0.64F));
    }

    /**
     * Offsets a point along the camera's right and up axes, so callers build billboards from 2D
     * offsets.
     */
    private static void putBillboardVertex(
            PoseStack.Pose pose,
            VertexConsumer consumer,
            float x,
            float y,
            float z,
            Vector3f right,
            Vector3f up,
            float horizontal,
            float vertical,
            int color
    ) {
        consumer.addVertex(
                pose,
                x + right.x * horizontal + up.x * vertical,
                y + right.y * horizontal + up.y * vertical,
                z + right.z * horizontal + up.z * vertical
        ).setColor(color);
    }

    // Deterministic pseudo-random value in [0, 1).
    private static double hash(double value) {
        // Returns the fractional part of a scaled sine, so callers multiply the result by an
        // angle, count or range.
        double sine = Math.sin(value * 12.9898 + 78.233) * 43758.5453;
        return sine - Math.floor(sine);
    }

    private static float clamp(float value, float minimum, float maximum) {
        return Math.max(minimum, Math.min(maximum, value));
    }

    // Interpolates along the shorter way around the hue circle.
    private static float lerpHue(float from, float to, float amount) {
        // Wraps the difference into -0.5..0.5. From 0.9 to 0.1, -0.8 becomes +0.2 and the halfway
        // point is 1.0, so the result can fall outside 0..1.
        float delta = to - from;
        if (delta > 0.5F) {
            delta -= 1.0F;
        }
        if (delta < -0.5F) {
            delta += 1.0F;
        }
        return from + delta * amount;
    }

    /**
     * Placement and colors for one entity's hat, halo and wings. y anchors the hat and halo, bodyY
     * anchors the wings, and yaw is in degrees.
     */
    private record HatState(
            double x,
            double y,
            double bodyY,
            double z,
            float width,
            float yaw,
            boolean chineseHat,
            boolean halo,
            boolean wings,
            int primaryColor,
            int secondaryColor,
            float glow
    ) {
    }

    /**
     * One fog mote in world coordinates, with its billboard half-size.
     */
    private record FogParticleState(double x, double y, double z, float size, int color) {
    }

    /**
     * A trail sample in world space, stamped with System.nanoTime for aging.
     */
    private record TrailPoint(Vec3 position, long createdAt) {
    }

    /**
     * One trail piece between two samples, with its already-faded colors, the style index 0..3 and
     * the animation phase.
     */
    private record TrailSegmentState(
            Vec3 start,
            Vec3 end,
            float width,
            float height,
            int coreColor,
            int glowColor,
            float glow,
            int style,
            float phase
    ) {
    }

    /**
     * A queued jump effect at the player's feet; phase is the yaw in radians when the jump was
     * detected.
     */
    private record JumpBurst(double x, double y, double z, long createdAt, float phase) {
    }

    /**
     * One frame of a jump effect: radius is already eased, and progress (0..1) drives the spark
     * rise and wobble.
     */
    private record JumpState(
            double x,
            double y,
            double z,
            float radius,
            float ringWidth,
            float particleSize,
            int particleCount,
            float lift,
            float phase,
            float progress,
            int primaryColor,
            int secondaryColor,
            float glow,
            int style
    ) {
    }

    /**
     * Launch data for a hit spark. The origin and velocity, in blocks per second, are fixed, and
     * the position is recomputed from them each frame.
     */
    private record HitParticle(Vec3 origin, Vec3 velocity, long createdAt, boolean primary) {
    }

    /**
     * A hit spark's position, size and faded color for this frame.
     */
    private record HitParticleState(Vec3 position, float size, int color, float glow, int style) {
    }

    /**
     * Animated outline data for the targeted block, in world-space bounds.
     */
    private record BlockOutlineState(
            AABB bounds,
            float thickness,
            float glow,
            float fillOpacity,
            int primaryColor,
            int secondaryColor,
            float phase
    ) {
    }

    /**
     * A queued ground pulse centre; phase is the start angle for its color swirl.
     */
    private record GroundPulseBurst(double x, double y, double z, long createdAt, float phase) {
    }

    /**
     * One outlined ground block in a pulse, with colors already faded and blended.
     */
    private record GroundBlockState(AABB bounds, float thickness, float glow, int primaryColor, int secondaryColor) {
    }

    /**
     * A captured avatar snapshot with the time it was taken and its scale at capture.
     */
    private record GhostBurst(AvatarRenderState state, long createdAt, float baseScale) {
    }

    /**
     * One frame of a ghost, sharing the stored snapshot object. outlineColor has its top byte
     * cleared.
     */
    private record GhostState(
            AvatarRenderState state,
            float baseScale,
            float progress,
            float scale,
            float rise,
            float glow,
            int primaryColor,
            int secondaryColor,
            int outlineColor
    ) {
    }

    /**
     * Everything submit draws in one frame; block is null when no outline is shown.
     */
    private record FrameState(
            List<HatState> hats,
            List<FogParticleState> particles,
            List<TrailSegmentState> trails,
            List<JumpState> jumps,
            List<HitParticleState> hits,
            BlockOutlineState block,
            List<GroundBlockState> pulses,
            List<GhostState> ghosts
    ) {
        /**
         * Used before the first extraction, so submit always has non-null lists.
         */
        private static final FrameState EMPTY = new FrameState(
                List.of(),
                List.of(),
                List.of(),
                List.of(),
                List.of(),
                null,
                List.of(),
                List.of()
        );
    }
}
