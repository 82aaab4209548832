/*
 * Stores every visual effect setting as one pretty-printed JSON document in the Fabric config
 * directory and hands out a lazily loaded shared instance through get(). Loading parses the file
 * with Gson, then repair() replaces null sections and migrates old or out-of-range values; a
 * missing, unreadable or empty file falls back to defaults, which are written out at once. Each
 * effect has a nested section of mutable public fields that other code reads and edits directly
 * before calling save(). The palette and hue methods copy one global hue pair into the hue fields
 * of every section that has them, and hueColor turns a hue into a packed ARGB int.
 */
package modern.visuals.client.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;

import java.awt.Color;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

public final class VisualSettings
{
    /**
     * Gson writes public and private instance fields but skips static ones, so constants such as
     * PALETTES never appear in the file.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting()
        // Sections read from a file start with their migration flags unset, so a file written
        // before the flags existed is migrated by repair().
        .registerTypeAdapter(Hats.class, (InstanceCreator<Hats>) type -> {
            Hats hats = new Hats();
            hats.selectionInitialized = false;
            return hats;
        })
        .registerTypeAdapter(GroundPulse.class, (InstanceCreator<GroundPulse>) type -> {
            GroundPulse groundPulse = new GroundPulse();
            groundPulse.selfModeInitialized = false;
            return groundPulse;
        })
        .create();
    /**
     * One fixed file name inside the loader's config directory, shared by load() and save().
     */
    private static final Path PATH = FabricLoader.getInstance().getConfigDir().resolve("modern-visuals.json");

    /**
     * Cached by get() and null until the first call.
     */
    private static VisualSettings instance;

    public boolean rightControlDefaultMigrated = false;
    public Target target = new Target();
    public GlobalColors colors = new GlobalColors();
    public Fog fog = new Fog();
    public Hats hats = new Hats();
    public HealthHud healthHud = new HealthHud();
    public Outlines outlines = new Outlines();
    public Trails trails = new Trails();
    public JumpParticles jumpParticles = new JumpParticles();
    public HitParticles hitParticles = new HitParticles();
    public BlockOutline blockOutline = new BlockOutline();
    public GroundPulse groundPulse = new GroundPulse();
    public GhostPlayer ghostPlayer = new GhostPlayer();
    public ItemChange itemChange = new ItemChange();

    public static VisualSettings get()
    {
        if (instance == null) {
            instance = load();
        }

        return instance;
    }

    public void save()
    {
        try {
            // Creates the config directory first so the first save also works when it does not yet
            // exist.
            Files.createDirectories(PATH.getParent());

            // The writer replaces any existing file; an IOException is only logged, and the
            // in-memory settings stay as they were.
            try (Writer writer = Files.newBufferedWriter(PATH)) {
                GSON.toJson(this, writer);
            }
        } catch (IOException exception) {
            System.err.println("[modern visuals] Could not save settings: " + exception.getMessage());
        }
    }

    private static VisualSettings load()
    {
        if (Files.isRegularFile(PATH)) {
            try (Reader reader = Files.newBufferedReader(PATH)) {
                // Fields missing from the file keep their initialiser values because Gson builds
                // the object through its no-argument constructor; an empty file yields null.
                VisualSettings loaded = GSON.fromJson(reader, VisualSettings.class);

                if (loaded != null) {
                    loaded.repair();
                    return loaded;
                }
            } catch (Exception exception) {
                System.err.println("[modern visuals] Could not load settings: " + exception.getMessage());
            }
        }

        // Reached for a missing file, an empty file or any read failure, so the file on disk
        // always ends up holding the returned settings.
        VisualSettings defaults = new VisualSettings();
        defaults.save();
        return defaults;
    }

    // Fills sections missing from older files and migrates outdated values.
    private void repair()
    {
        // A section written as null in the file would otherwise stay null and break later code
        // that reads it without checks.
        if (this.target == null) {
            this.target = new Target();
        }

        if (this.colors == null) {
            this.colors = new GlobalColors();
        }

        if (this.fog == null) {
            this.fog = new Fog();
        }

        if (this.hats == null) {
            this.hats = new Hats();
        }

        if (this.healthHud == null) {
            this.healthHud = new HealthHud();
        }

        if (this.outlines == null) {
            this.outlines = new Outlines();
        }

        if (this.trails == null) {
            this.trails = new Trails();
        }

        if (this.jumpParticles == null) {
            this.jumpParticles = new JumpParticles();
        }

        if (this.hitParticles == null) {
            this.hitParticles = new HitParticles();
        }

        if (this.blockOutline == null) {
            this.blockOutline = new BlockOutline();
        }

        if (this.groundPulse == null) {
            this.groundPulse = new GroundPulse();
        }

        if (this.ghostPlayer == null) {
            this.ghostPlayer = new GhostPlayer();
        }

        if (this.itemChange == null) {
            this.itemChange = new ItemChange();
        }

        // Ends below 12 are treated as outdated and reset; for example a stored 10 becomes 48,
        // while exactly 12 is kept.
        if (this.fog.endDistance < 12.0F) {
            this.fog.endDistance = 48.0F;
        }
        // Zero or negative speed and particle size are replaced with positive defaults; other fog
        // values are taken as they are.
        if (this.fog.gradientSpeed <= 0.0F) {
            this.fog.gradientSpeed = 0.35F;
        }
        if (this.fog.particleSize <= 0.0F) {
            this.fog.particleSize = 0.85F;
        }

        // A non-positive glow strength resets four outline fields together, so 0 gives clean glow
        // on, strength 1.2 and distance fade starting at 20.
        if (this.outlines.glowStrength <= 0.0F) {
            this.outlines.cleanGlow = true;
            this.outlines.glowStrength = 1.2F;
            this.outlines.distanceFade = true;
            this.outlines.fadeStartDistance = 20.0F;
        }

        // Older files stored a single hat style; map it to the individual toggles.
        if (!this.hats.selectionInitialized) {
            // The stored style is rounded and clamped to 0..3, so 2.6 becomes 3 and turns on both
            // halo and wings, while -1 becomes 0 and selects only the Chinese hat.
            int legacyStyle = Math.max(0, Math.min(3, Math.round(this.hats.style)));
            this.hats.chineseHat = legacyStyle == 0;
            this.hats.halo = legacyStyle == 1 || legacyStyle == 3;
            this.hats.wings = legacyStyle == 2 || legacyStyle == 3;
            this.hats.selectionInitialized = true;
        }

        if (!this.groundPulse.selfModeInitialized) {
            // Old files only had centerOnTarget, so workOnSelf takes its opposite: a pulse centred
            // on the target means it did not work on self.
            this.groundPulse.workOnSelf = !this.groundPulse.centerOnTarget;
            this.groundPulse.selfModeInitialized = true;
        }
    }

    public void cyclePalette()
    {
        // Wraps around the eight palettes; after a manual hue has set the index to -1 the next
        // cycle gives (-1 + 1) % 8 = 0, the first palette.
        this.colors.paletteIndex = (this.colors.paletteIndex + 1) % GlobalColors.PALETTES.length;
        this.colors.primaryHue = GlobalColors.PALETTES[this.colors.paletteIndex][0];
        this.colors.secondaryHue = GlobalColors.PALETTES[this.colors.paletteIndex][1];
        this.applyGlobalColors();
    }

    public void setGlobalHue(boolean primary, float hue)
    {
        // -1 marks the colours as custom, matching none of the palettes.
        this.colors.paletteIndex = -1;

        if (primary) {
            this.colors.primaryHue = hue;
        } else {
            this.colors.secondaryHue = hue;
        }

        this.applyGlobalColors();
    }

    public void applyGlobalColors()
    {
        // Overwrites the hue pair of every section that has one, so per-effect hue changes are
        // lost; ItemChange has no hue fields and is skipped.
        float first = this.colors.primaryHue;
        float second = this.colors.secondaryHue;

        this.target.primaryHue = first;
        this.target.secondaryHue = second;
        this.fog.primaryHue = first;
        this.fog.secondaryHue = second;
        this.hats.primaryHue = first;
        this.hats.secondaryHue = second;
        this.healthHud.primaryHue = first;
        this.healthHud.secondaryHue = second;
        this.outlines.primaryHue = first;
        this.outlines.secondaryHue = second;
        this.trails.primaryHue = first;
        this.trails.secondaryHue = second;
        this.jumpParticles.primaryHue = first;
        this.jumpParticles.secondaryHue = second;
        this.hitParticles.primaryHue = first;
        this.hitParticles.secondaryHue = second;
        this.blockOutline.primaryHue = first;
        this.blockOutline.secondaryHue = second;
        this.groundPulse.primaryHue = first;
        this.groundPulse.secondaryHue = second;
        this.ghostPlayer.primaryHue = first;
        this.ghostPlayer.secondaryHue = second;
    }

    public static int hueColor(float hue, float saturation, float brightness, float alpha)
    {
        // Keeps only the fractional part of the hue, so 1.25 becomes 0.25 and -0.1 becomes 0.9.
        hue -= (float) Math.floor(hue);
        int rgb = Color.HSBtoRGB(hue, clamp01(saturation), clamp01(brightness));
        // Alpha is clamped and scaled to 0..255, so 0.5 gives Math.round(127.5) = 128.
        int a = Math.round(clamp01(alpha) * 255.0F);
        // HSBtoRGB always sets the top byte to 0xff, so it is masked away before the computed
        // alpha is shifted in.
        return (rgb & 0x00ffffff) | (a << 24);
    }

    private static float clamp01(float value)
    {
        return Math.max(0.0F, Math.min(1.0F, value));
    }

    /**
     * Field initialisers act as defaults both for new settings and for fields that a loaded
     * section leaves out.
     */
    public static final class Target
    {
        public boolean enabled = false;
        public boolean playersOnly = false;
        public float style = 2.0F;
        public float duration = 2.0145469F;
        public float size = 0.9562213F;
        public float spinSpeed = 150.0F;
        public float glow = 1.0F;
        public float opacity = 0.8999351F;
        public float primaryHue = 0.88F;
        public float secondaryHue = 0.74F;
        public float pulse = 0.2F;
        public float thickness = 1.35F;
    }

    public static final class GlobalColors
    {
        /**
         * Each row is a primary and secondary hue pair chosen by paletteIndex; being static and
         * private, the table stays out of the JSON file.
         */
        private static final float[][] PALETTES = {
                {0.88F, 0.72F},
                {0.52F, 0.61F},
                {0.96F, 0.10F},
                {0.38F, 0.52F},
                {0.00F, 0.07F},
                {0.78F, 0.93F},
                {0.58F, 0.83F},
                {0.13F, 0.82F}
        };

        /**
         * Index into PALETTES, or -1 once setGlobalHue has set a custom hue.
         */
        public int paletteIndex = 0;
        public float primaryHue = 0.88F;
        public float secondaryHue = 0.72F;
    }

    public static final class Fog
    {
        public boolean enabled = false;
        public float density = 0.05F;
        public float startDistance = 20.25643F;
        public float endDistance = 100.4627F;
        public float gradientSpeed = 1.0275882F;
        public boolean particles = true;
        public float particleAmount = 1.0F;
        public float particleSize = 1.0082586F;
        public float primaryHue = 0.88F;
        public float secondaryHue = 0.70F;
    }

    public static final class Hats
    {
        public boolean enabled = false;
        /**
         * Single-style value that repair() turns into the chineseHat, halo and wings toggles when
         * selectionInitialized is false.
         */
        public float style = 3.0F;
        /**
         * Fresh instances start true. A loaded section without it reads false (see GSON), so an
         * older file runs the legacy style mapping in repair().
         */
        public boolean selectionInitialized = true;
        public boolean chineseHat = false;
        public boolean halo = true;
        public boolean wings = false;
        public boolean includeSelf = true;
        public float size = 0.945208F;
        public float heightOffset = 0.16F;
        public float opacity = 0.82F;
        public float glow = 1.0F;
        public float spinSpeed = 18.0F;
        public float maxDistance = 48.0F;
        public float primaryHue = 0.90F;
        public float secondaryHue = 0.72F;
        public boolean playersOnly = true;
    }

    public static final class HealthHud
    {
        public boolean enabled = false;
        public boolean playersOnly = false;
        public float duration = 2.0F;
        public float scale = 1.0057461F;
        public float horizontalPosition = 0.890625F;
        public float verticalPosition = 0.91944444F;
        public float opacity = 0.9F;
        public float width = 128.0F;
        public float primaryHue = 0.88F;
        public float secondaryHue = 0.72F;
        public boolean showDistance = true;
        public boolean showMaximum = true;
    }

    public static final class Outlines
    {
        public boolean enabled = false;
        public float maxDistance = 40.160526F;
        public boolean playersOnly = true;
        public boolean targetOnly = false;
        public boolean includeSelf = false;
        public float animationSpeed = 0.9857278F;
        public float pulse = 1.0F;
        public float primaryHue = 0.88F;
        public float secondaryHue = 0.72F;
        public boolean hurtAccent = true;
        public boolean cleanGlow = true;
        public float glowStrength = 1.0762398F;
        public boolean distanceFade = true;
        public float fadeStartDistance = 20.0F;
    }

    public static final class Trails
    {
        public boolean enabled = false;
        public float style = 2.0F;
        public boolean playersOnly = true;
        public boolean includeSelf = true;
        public float lifetime = 2.9679825F;
        public float width = 0.04F;
        public float height = 1.6144077F;
        public float glow = 0.79966986F;
        public float minStep = 0.08852277F;
        public float maxDistance = 48.0F;
        public float primaryHue = 0.88F;
        public float secondaryHue = 0.70F;
    }

    public static final class JumpParticles
    {
        public boolean enabled = false;
        public float style = 1.0F;
        public float radius = 1.0415545F;
        public float lifetime = 0.8644281F;
        public float amount = 1.0F;
        public float size = 0.085F;
        public float ringWidth = 0.20F;
        public float glow = 0.75F;
        public float lift = 0.55F;
        public float primaryHue = 0.88F;
        public float secondaryHue = 0.70F;
    }

    public static final class HitParticles
    {
        public boolean enabled = false;
        public float style = 1.0F;
        public float amount = 0.5953889F;
        public float lifetime = 1.0459521F;
        public float spread = 1.031052F;
        public float size = 0.1263364F;
        public float gravity = 0.20016295F;
        public float glow = 0.80F;
        public float primaryHue = 0.92F;
        public float secondaryHue = 0.72F;
        public boolean playersOnly = false;
    }

    public static final class BlockOutline
    {
        public boolean enabled = false;
        public float thickness = 0.008F;
        public float lineOpacity = 0.5018957F;
        public float glow = 1.0F;
        public float fillOpacity = 0.20335066F;
        public float animationSpeed = 1.5215278F;
        public float pulse = 0.39292344F;
        public float inflate = 0.006F;
        public float primaryHue = 0.88F;
        public float secondaryHue = 0.72F;
    }

    public static final class GroundPulse
    {
        public boolean enabled = false;
        public boolean playersOnly = true;
        public boolean randomMode = false;
        /**
         * Old mode flag, still read by repair() to derive workOnSelf when selfModeInitialized is
         * false.
         */
        public boolean centerOnTarget = false;
        public boolean workOnSelf = true;
        /**
         * Fresh instances start true. A loaded section without it reads false (see GSON), so an
         * older file derives workOnSelf from centerOnTarget in repair().
         */
        public boolean selfModeInitialized = true;
        public float interval = 4.0069594F;
        public float radius = 10.0F;
        public float lifetime = 1.9872156F;
        public float speed = 3.0F;
        public float ringCount = 3.0126038F;
        public float thickness = 0.02F;
        public float glow = 0.0F;
        public float opacity = 0.15240487F;
        public float primaryHue = 0.88F;
        public float secondaryHue = 0.70F;
    }

    public static final class GhostPlayer
    {
        public boolean enabled = false;
        public boolean randomMode = false;
        public boolean randomSelf = true;
        public float interval = 3.9693356F;
        public float lifetime = 0.97069657F;
        public float opacity = 0.7000187F;
        public float glow = 0.69306654F;
        public float scale = 1.02F;
        public float rise = 0.3927258F;
        public float primaryHue = 0.88F;
        public float secondaryHue = 0.70F;
    }

    public static final class ItemChange
    {
        public boolean enabled = false;
        public float translateX = -0.011254025F;
        public float translateY = -0.011254025F;
        public float translateZ = -0.031320475F;
        public float rotateX = 0.23892045F;
        public float rotateY = -0.23889363F;
        public float rotateZ = -0.23889363F;
        public float scale = 0.96563315F;
        public float animationSpeed = 0.9997281F;
        public float animationAmount = 0.25247172F;
    }
}
