// Stand-in for Minecraft's GuiGraphicsExtractor: a 2D pose stack, a scissor stack, and the
// recording of text and GUI elements into the frame's GuiRenderState. Text whose alpha is zero is
// not drawn, as in the game; a blit keeps the texture region it samples.
package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.platform.cursor.CursorType;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.render.TextureSetup;
import net.minecraft.client.gui.render.state.GuiRenderState;
import net.minecraft.client.renderer.state.gui.GuiElementRenderState;
import net.minecraft.resources.Identifier;

import org.joml.Matrix3x2f;
import org.joml.Matrix3x2fStack;
import org.joml.Matrix3x2fc;
import org.joml.Vector2f;

public class GuiGraphicsExtractor {
    public final GuiRenderState guiRenderState;
    public final ScissorStack scissorStack = new ScissorStack();
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private final int width;
    private final int height;
    private CursorType cursor;

    public GuiGraphicsExtractor(GuiRenderState guiRenderState, int width, int height) {
        this.guiRenderState = guiRenderState;
        this.width = width;
        this.height = height;
    }

    public Matrix3x2fStack pose() {
        return pose;
    }

    public int guiWidth() {
        return width;
    }

    public int guiHeight() {
        return height;
    }

    public void requestCursor(CursorType cursor) {
        this.cursor = cursor;
    }

    public CursorType requestedCursor() {
        return cursor;
    }

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        if ((color >>> 24) != 0) {
            Vector2f position = pose.transformPosition(x, y, new Vector2f());
            guiRenderState.addText(text, Math.round(position.x), Math.round(position.y));
        }
    }

    public void centeredText(Font font, String text, int x, int y, int color) {
        text(font, text, x - font.width(text) / 2, y, color, true);
    }

    /** Draws the texture region of the same size as the drawn rectangle. */
    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
            int textureWidth, int textureHeight) {
        blit(pipeline, texture, x, y, u, v, width, height, width, height, textureWidth, textureHeight);
    }

    /** Draws the regionWidth x regionHeight texture region at u, v stretched over the width x height rectangle. */
    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
            int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
        Matrix3x2f current = new Matrix3x2f(pose);
        ScreenRectangle bounds = new ScreenRectangle(x, y, width, height).transformMaxBounds(current);
        String region = "uv " + Math.round(u) + " " + Math.round(v) + " " + regionWidth + "x" + regionHeight;
        guiRenderState.addGuiElement(new BlitRenderState(pipeline, x, y, width, height, region, current, scissorStack.peek(), bounds));
    }

    /** Nothing in the stand-in clips drawing, so no scissor area is ever in force. */
    public static final class ScissorStack {
        public ScreenRectangle peek() {
            return null;
        }
    }

    /** region: the texels sampled, "uv U V WxH". */
    public record BlitRenderState(RenderPipeline pipeline, int x, int y, int width, int height, String region, Matrix3x2fc pose,
            ScreenRectangle scissorArea, ScreenRectangle bounds) implements GuiElementRenderState {
        @Override
        public void buildVertices(VertexConsumer consumer) {
            consumer.addVertexWith2DPose(pose, x, y);
            consumer.addVertexWith2DPose(pose, x, y + height);
            consumer.addVertexWith2DPose(pose, x + width, y + height);
            consumer.addVertexWith2DPose(pose, x + width, y);
        }

        @Override
        public TextureSetup textureSetup() {
            return TextureSetup.noTexture();
        }
    }
}
