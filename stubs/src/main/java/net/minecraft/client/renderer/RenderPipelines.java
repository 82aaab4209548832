// Stand-in for Minecraft's RenderPipelines: the registry of pipelines. Registering one checks, as
// the game's shader loading does, that both shader files it names are on the classpath
// (assets/NAMESPACE/shaders/PATH.vsh and .fsh); the game's own shaders are built in.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.Identifier;

public final class RenderPipelines {
    private static final List<RenderPipeline> REGISTERED = new ArrayList<>();

    public static final RenderPipeline.Snippet GUI_SNIPPET = new RenderPipeline.Snippet("gui");
    public static final RenderPipeline GUI_TEXTURED = register(RenderPipeline.builder(GUI_SNIPPET)
            .withLocation(Identifier.withDefaultNamespace("pipeline/gui_textured"))
            .withVertexShader(Identifier.withDefaultNamespace("core/position_tex_color"))
            .withFragmentShader(Identifier.withDefaultNamespace("core/position_tex_color"))
            .build());

    private RenderPipelines() {
    }

    public static RenderPipeline register(RenderPipeline pipeline) {
        requireShader(pipeline.getVertexShader(), ".vsh");
        requireShader(pipeline.getFragmentShader(), ".fsh");
        REGISTERED.add(pipeline);
        return pipeline;
    }

    public static List<RenderPipeline> registered() {
        return List.copyOf(REGISTERED);
    }

    private static void requireShader(Identifier shader, String extension) {
        if (shader.getNamespace().equals("minecraft")) {
            return;
        }
        String file = "assets/" + shader.getNamespace() + "/shaders/" + shader.getPath() + extension;
        if (Thread.currentThread().getContextClassLoader().getResource(file) == null) {
            throw new IllegalStateException("Missing shader file " + file + " for pipeline " + shader);
        }
    }
}
