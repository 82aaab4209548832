// Stand-in for Blaze3D's RenderPipeline: a location and the vertex and fragment shaders one
// draw uses.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.resources.Identifier;

public final class RenderPipeline {
    private final Identifier location;
    private final Identifier vertexShader;
    private final Identifier fragmentShader;

    private RenderPipeline(Identifier location, Identifier vertexShader, Identifier fragmentShader) {
        this.location = location;
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
    }

    /**
     * The snippets are ignored in this stub, unlike Blaze3D, where the builder starts from each
     * snippet's settings.
     */
    public static Builder builder(Snippet... snippets) {
        return new Builder();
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

    /** Shared settings several pipelines start from. */
    public record Snippet(String name) {
    }

    public static final class Builder {
        private Identifier location;
        private Identifier vertexShader;
        private Identifier fragmentShader;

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
            return this;
        }

        public RenderPipeline build() {
            return new RenderPipeline(location, vertexShader, fragmentShader);
        }
    }
}
