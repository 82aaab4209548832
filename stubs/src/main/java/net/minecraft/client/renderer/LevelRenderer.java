// Stand-in for Minecraft's LevelRenderer: one frame of the level in the game's order. The entity
// outline pass asks each entity whether it glows and takes the outline post chain from the
// ShaderManager; then come extraction, entity submits, the collected submits, and the block
// outline when the crosshair is on a block.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelExtractionContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class LevelRenderer {
    private static final Identifier ENTITY_OUTLINE_POST_CHAIN_ID = Identifier.withDefaultNamespace("entity_outline");

    private final Minecraft minecraft;
    private boolean vanillaBlockOutline;

    public LevelRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void renderLevel(Camera camera, DeltaTracker deltaTracker, SubmitNodeStorage collector, List<String> out) {
        ClientLevel level = minecraft.level;
        List<String> outlined = new ArrayList<>();
        for (Entity entity : level.entitiesForRendering()) {
            if (minecraft.shouldEntityAppearGlowing(entity)) {
                outlined.add(String.format(Locale.ROOT, "outline %s #%06X", entity.getName().getString(), entity.getTeamColor() & 0xFFFFFF));
            }
        }
        if (!outlined.isEmpty()) {
            PostChain chain = minecraft.getShaderManager().getPostChain(ENTITY_OUTLINE_POST_CHAIN_ID, LevelTargetBundle.OUTLINE_TARGETS);
            out.add(chain == null ? "outline post effect missing" : "outline post effect " + chain.id() + " passes " + chain.passes());
            out.addAll(outlined);
        }

        LevelRenderState state = new LevelRenderState();
        state.cameraRenderState.pos = camera.position();
        state.cameraRenderState.orientation = camera.rotation();
        LevelExtractionContext extraction = new Extraction(deltaTracker, camera, level);
        for (LevelRenderEvents.EndExtraction listener : LevelRenderEvents.END_EXTRACTION.listeners()) {
            listener.endExtraction(extraction);
        }

        PoseStack poseStack = new PoseStack();
        float partialTick = deltaTracker.getGameTimeDeltaPartialTick(true);
        Vec3 cameraPos = camera.position();
        for (Entity entity : level.entitiesForRendering()) {
            // Every other entity is submitted, with no frustum or distance culling, which the game
            // applies through its dispatcher's shouldRender check.
            if (entity == camera.entity() && !camera.isDetached()) {
                continue;
            }
            EntityRenderState entityState = minecraft.getEntityRenderDispatcher().extractEntity(entity, partialTick);
            minecraft.getEntityRenderDispatcher().submit(entityState, state.cameraRenderState, entityState.x - cameraPos.x,
                    entityState.y - cameraPos.y, entityState.z - cameraPos.z, poseStack, collector);
        }
        LevelRenderContext context = new Context(state, poseStack, collector);
        for (LevelRenderEvents.CollectSubmits listener : LevelRenderEvents.COLLECT_SUBMITS.listeners()) {
            listener.collectSubmits(context);
        }

        vanillaBlockOutline = false;
        if (minecraft.hitResult != null && minecraft.hitResult.getType() == HitResult.Type.BLOCK) {
            submitBlockOutline(poseStack, collector, state);
            out.add("block outline vanilla " + (vanillaBlockOutline ? "drawn" : "not drawn"));
        }
    }

    public void submitBlockOutline(PoseStack poseStack, SubmitNodeCollector collector, LevelRenderState levelState) {
        vanillaBlockOutline = true;
        // The twelve edges of the block, two vertices each.
        collector.submitCustomGeometry(poseStack, RenderTypes.lines(), (pose, consumer) -> {
            // Every vertex sits at the origin, so only the count matches the game, which traces
            // the edges of the targeted block's shape.
            for (int edge = 0; edge < 24; edge++) {
                consumer.addVertex(pose, 0.0F, 0.0F, 0.0F).setColor(0x66000000);
            }
        });
    }

    private record Extraction(DeltaTracker deltaTracker, Camera camera, ClientLevel level) implements LevelExtractionContext {
    }

    private record Context(LevelRenderState levelState, PoseStack poseStack, SubmitNodeCollector submitNodeCollector)
            implements LevelRenderContext {
    }
}
