// Stand-in for Minecraft's SubmitNodeStorage: records one frame's submits as printable lines.
// Custom geometry runs into a vertex-counting consumer; models keep their tint and render type;
// a held item keeps the pose it was drawn with.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;
import org.joml.Vector3f;

import standin.game.VertexCounter;

/**
 * Each submit only becomes a printable line and nothing is drawn, unlike the game's storage, which
 * queues submits for its feature renderers to draw later.
 */
public class SubmitNodeStorage implements SubmitNodeCollector {
    private final List<String> items = new ArrayList<>();
    private final List<String> submits = new ArrayList<>();

    @Override
    public void submitCustomGeometry(PoseStack poseStack, RenderType renderType, CustomGeometryRenderer renderer) {
        VertexCounter counter = new VertexCounter();
        // The geometry callback runs at once into a vertex counter, where the game would keep it
        // and call it at draw time.
        renderer.render(poseStack.last().copy(), counter);
        submits.add("submit " + renderType + " " + counter.vertices());
    }

    @Override
    public void submitModel(PoseStack poseStack, LivingEntityRenderState state, RenderType renderType, int tint) {
        submits.add(String.format(Locale.ROOT, "model %s tint #%08X type %s scale %.3f light %d",
                state.entityName, tint, renderType, poseStack.last().pose().getScale(new Vector3f()).y, state.lightCoords));
    }

    @Override
    public void submitItem(PoseStack poseStack, ItemStack item, ItemDisplayContext displayContext, int light) {
        Matrix4f pose = poseStack.last().pose();
        Vector3f translation = pose.getTranslation(new Vector3f());
        Vector3f rotation = new Matrix4f(pose).normalize3x3().getEulerAnglesXYZ(new Vector3f()).mul((float) (180.0 / Math.PI));
        Vector3f scale = pose.getScale(new Vector3f());
        items.add(String.format(Locale.ROOT, "item %s %s translate %.4f %.4f %.4f rotate %.2f %.2f %.2f scale %.4f",
                item, displayContext, translation.x, translation.y, translation.z, rotation.x, rotation.y, rotation.z, scale.x));
    }

    public List<String> items() {
        return items;
    }

    public List<String> submits() {
        return submits;
    }
}
