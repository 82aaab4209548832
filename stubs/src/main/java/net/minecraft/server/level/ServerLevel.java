// Stand-in for Minecraft's ServerLevel: the integrated server's copy of the world in single-player,
// with the same blocks as the client's.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class ServerLevel extends Level {
    private final BlockGetter blocks;

    public ServerLevel(BlockGetter blocks) {
        this.blocks = blocks;
    }

    @Override
    public boolean isClientSide() {
        return false;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return blocks.getBlockState(pos);
    }
}
