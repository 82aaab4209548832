// Stand-in for Minecraft's BlockState: stone (a full cube) or air (no shape).
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class BlockState {
    public static final BlockState AIR = new BlockState(VoxelShape.EMPTY);
    public static final BlockState STONE = new BlockState(VoxelShape.BLOCK);

    private final VoxelShape shape;

    private BlockState(VoxelShape shape) {
        this.shape = shape;
    }

    /**
     * Ignores level and pos, unlike the game, where shapes can vary by position.
     */
    public VoxelShape getShape(BlockGetter level, BlockPos pos) {
        return shape;
    }

    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
        return shape;
    }

    public boolean isAir() {
        return this == AIR;
    }
}
