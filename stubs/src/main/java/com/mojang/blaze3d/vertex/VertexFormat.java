// Stand-in for Blaze3D's VertexFormat: named vertex attributes. With no GPU behind the stand-in,
// nothing reads them back.
package com.mojang.blaze3d.vertex;

import com.mojang.blaze3d.GpuFormat;

public final class VertexFormat {
    private VertexFormat() {
    }

    public static Builder builder(int stride) {
        return new Builder();
    }

    public static final class Builder {
        public Builder addAttribute(String name, GpuFormat format) {
            return this;
        }

        public VertexFormat build() {
            return new VertexFormat();
        }
    }
}
