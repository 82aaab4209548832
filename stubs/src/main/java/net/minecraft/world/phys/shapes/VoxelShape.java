// Stand-in for Minecraft's VoxelShape: a block-local shape reduced to its bounding box.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.phys.AABB;

public final class VoxelShape {
    public static final VoxelShape EMPTY = new VoxelShape(null);
    public static final VoxelShape BLOCK = new VoxelShape(new AABB(0, 0, 0, 1, 1, 1));

    private final AABB bounds;

    private VoxelShape(AABB bounds) {
        this.bounds = bounds;
    }

    public boolean isEmpty() {
        return bounds == null;
    }

    public AABB bounds() {
        if (bounds == null) {
            throw new UnsupportedOperationException("No bounds for empty shape");
        }
        return bounds;
    }
}
