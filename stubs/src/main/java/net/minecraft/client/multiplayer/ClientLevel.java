// Stand-in for Minecraft's ClientLevel: the entities the client knows of, the game time, and a
// stone floor whose top is at y 64, from -16 to 16 in x and z.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class ClientLevel extends Level {
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();
    private long gameTime;

    public void addEntity(Entity entity) {
        entities.put(entity.getId(), entity);
    }

    public long getGameTime() {
        return gameTime;
    }

    public Entity getEntity(int id) {
        return entities.get(id);
    }

    public List<Player> players() {
        List<Player> players = new ArrayList<>();
        for (Entity entity : entities.values()) {
            if (entity instanceof Player player) {
                players.add(player);
            }
        }
        return players;
    }

    public Iterable<Entity> entitiesForRendering() {
        return List.copyOf(entities.values());
    }

    @Override
    public boolean isClientSide() {
        return true;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        // A fixed stone slab at y 63 covering x and z from -16 to 15, where the game looks block
        // states up in loaded chunks.
        boolean floor = pos.getY() == 63 && pos.getX() >= -16 && pos.getX() < 16 && pos.getZ() >= -16 && pos.getZ() < 16;
        return floor ? BlockState.STONE : BlockState.AIR;
    }

    public void tick() {
        gameTime++;
        for (Entity entity : entities.values()) {
            entity.tick();
        }
    }
}
