// Stand-in for Minecraft's AvatarRenderState: a player's frame state, with the skin when known.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.world.entity.player.PlayerSkin;

public class AvatarRenderState extends LivingEntityRenderState {
    public PlayerSkin skin;
}
