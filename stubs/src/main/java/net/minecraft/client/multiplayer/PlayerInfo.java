// Stand-in for Minecraft's PlayerInfo: the tab-list entry that carries a player's skin.
package net.minecraft.client.multiplayer;

import net.minecraft.world.entity.player.PlayerSkin;

public class PlayerInfo {
    private final PlayerSkin skin;

    public PlayerInfo(PlayerSkin skin) {
        this.skin = skin;
    }

    public PlayerSkin getSkin() {
        return skin;
    }
}
