// Stand-in for Minecraft's RenderTypes: the render types the mod and the stand-in draw with.
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

public final class RenderTypes {
    private static final RenderType DEBUG_QUADS = new RenderType("debug_quads");
    private static final RenderType DEBUG_TRIANGLE_FAN = new RenderType("debug_triangle_fan");
    private static final RenderType LINES = new RenderType("lines");

    private RenderTypes() {
    }

    public static RenderType debugQuads() {
        return DEBUG_QUADS;
    }

    public static RenderType debugTriangleFan() {
        return DEBUG_TRIANGLE_FAN;
    }

    public static RenderType lines() {
        return LINES;
    }

    public static RenderType entityCutoutNoCull(Identifier texture) {
        // A new instance comes back on each call, where the game caches one render type per
        // texture.
        return new RenderType("entity_cutout_no_cull(" + texture + ")");
    }

    public static RenderType entityTranslucentEmissive(Identifier texture) {
        return new RenderType("entity_translucent_emissive(" + texture + ")");
    }
}
