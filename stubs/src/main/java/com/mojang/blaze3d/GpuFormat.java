// Stand-in for Blaze3D's GpuFormat: the vertex attribute formats the mod declares.
package com.mojang.blaze3d;

public enum GpuFormat {
    RGB32_FLOAT,
    RGBA8_UNORM,
    RG32_FLOAT,
    RG16_SINT
}
