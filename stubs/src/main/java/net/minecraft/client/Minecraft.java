// Stand-in for Minecraft's Minecraft: the client instance with its options, GUI, renderers, world
// and player. A tick runs the open screen, the level and the END_CLIENT_TICK listeners; the
// partial tick is the real time since the last tick over 50 ms.
package net.minecraft.client;

import java.nio.file.Path;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.ShaderManager;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.fog.FogRenderer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.HitResult;

public class Minecraft {
    private static Minecraft instance;

    public final Options options;
    public final Gui gui;
    public final Font font = new Font();
    public final GameRenderer gameRenderer;
    public LocalPlayer player;
    public ClientLevel level;
    public HitResult hitResult;
    private final ClientPacketListener connection = new ClientPacketListener();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher(this);
    private final LevelRenderer levelRenderer = new LevelRenderer(this);
    private final ItemInHandRenderer itemInHandRenderer = new ItemInHandRenderer();
    private final FogRenderer fogRenderer = new FogRenderer();
    private final ShaderManager shaderManager = new ShaderManager();
    private long lastTickAt = System.nanoTime();
    /**
     * The runsNormally argument is ignored, so paused and running frames get the same value,
     * unlike the game's tracker, which can return a different partial tick when the argument is
     * false.
     */
    private final DeltaTracker deltaTracker = runsNormally -> Math.min(1.0F, (System.nanoTime() - lastTickAt) / 50_000_000.0F);

    public Minecraft(Path gameDirectory) {
        instance = this;
        this.options = new Options(gameDirectory);
        this.gui = new Gui(this);
        this.gameRenderer = new GameRenderer(this);
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    public DeltaTracker getDeltaTracker() {
        return deltaTracker;
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return entityRenderDispatcher;
    }

    public LevelRenderer getLevelRenderer() {
        return levelRenderer;
    }

    public ItemInHandRenderer getItemInHandRenderer() {
        return itemInHandRenderer;
    }

    public FogRenderer getFogRenderer() {
        return fogRenderer;
    }

    public ShaderManager getShaderManager() {
        return shaderManager;
    }

    /**
     * Only the entity's own glowing state counts here; the game also outlines players while a
     * spectator holds the spectator-outline key.
     */
    public boolean shouldEntityAppearGlowing(Entity entity) {
        return entity.isCurrentlyGlowing();
    }

    public void tick() {
        if (gui.screen() != null) {
            gui.screen().tick();
        }
        if (level != null) {
            level.tick();
        }
        lastTickAt = System.nanoTime();
        for (ClientTickEvents.EndTick listener : ClientTickEvents.END_CLIENT_TICK.listeners()) {
            listener.onEndTick(this);
        }
    }
}
