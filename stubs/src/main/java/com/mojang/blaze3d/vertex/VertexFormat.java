// Stand-in for Blaze3D's VertexFormat: named attributes in order.
package com.mojang.blaze3d.vertex;

import com.mojang.blaze3d.GpuFormat;

import java.util.LinkedHashMap;
import java.util.Map;

public final class VertexFormat {
    private final Map<String, GpuFormat> attributes;

    private VertexFormat(Map<String, GpuFormat> attributes) {
        this.attributes = attributes;
    }

    public static Builder builder(int stride) {
        return new Builder();
    }

    public Map<String, GpuFormat> attributes() {
        return attributes;
    }

    public static final class Builder {
        private final Map<String, GpuFormat> attributes = new LinkedHashMap<>();

        public Builder addAttribute(String name, GpuFormat format) {
            attributes.put(name, format);
            return this;
        }

        public VertexFormat build() {
            return new VertexFormat(Map.copyOf(attributes));
        }
    }
}
