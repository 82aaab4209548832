// Stand-in for Blaze3D's RenderPipeline: a location, the vertex and fragment shaders and the
// vertex format one draw uses.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.resources.Identifier;

public final class RenderPipeline {
    private final Identifier location;
    private final Identifier vertexShader;
    private final Identifier fragmentShader;
    private final VertexFormat vertexFormat;

    private RenderPipeline(Identifier location, Identifier vertexShader, Identifier fragmentShader, VertexFormat vertexFormat) {
        this.location = location;
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
        this.vertexFormat = vertexFormat;
    }

    public static Builder builder(Snippet... snippets) {
        Builder builder = new Builder();
        for (Snippet snippet : snippets) {
            builder.vertexFormat = snippet.vertexFormat();
        }
        return builder;
    }

    public Identifier getLocation() {
        return location;
    }

    public Identifier getVertexShader() {
        return vertexShader;
    }

    public Identifier getFragmentShader() {
        return fragmentShader;
    }

    public VertexFormat getVertexFormat() {
        return vertexFormat;
    }

    /** Shared settings several pipelines start from. */
    public record Snippet(VertexFormat vertexFormat) {
    }

    public static final class Builder {
        private Identifier location;
        private Identifier vertexShader;
        private Identifier fragmentShader;
        private VertexFormat vertexFormat;

        public Builder withLocation(Identifier location) {
            this.location = location;
            return this;
        }

        public Builder withVertexShader(Identifier shader) {
            this.vertexShader = shader;
            return this;
        }

        public Builder withFragmentShader(Identifier shader) {
            this.fragmentShader = shader;
            return this;
        }

        public Builder withVertexBinding(int binding, VertexFormat format) {
            this.vertexFormat = format;
            return this;
        }

        public RenderPipeline build() {
            return new RenderPipeline(location, vertexShader, fragmentShader, vertexFormat);
        }
    }
}
