// Stand-in for Minecraft's ClientPacketListener: the connection's player-info entries by UUID.
package net.minecraft.client.multiplayer;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ClientPacketListener {
    private final Map<UUID, PlayerInfo> playerInfo = new HashMap<>();

    public PlayerInfo getPlayerInfo(UUID uuid) {
        return playerInfo.get(uuid);
    }

    public void addPlayerInfo(UUID uuid, PlayerInfo info) {
        playerInfo.put(uuid, info);
    }
}
