package modern.visuals.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;

public final class PlayerHeadRenderer {
	private PlayerHeadRenderer() {
	}

	/**
	 * Returns null when there is no connection or no player-info entry for this UUID.
	 */
	public static Identifier skinFor(Minecraft client, Player player) {
		if (client.getConnection() == null) {
			return null;
		}
		PlayerInfo info = client.getConnection().getPlayerInfo(player.getUUID());
		return info == null ? null : info.getSkin().body().texturePath();
	}

	public static void draw(GuiGraphicsExtractor graphics, Identifier skin, float x, float y, float size, float opacity) {
		// Nothing is drawn without a skin or when opacity is 0.03 or less.
		if (skin == null || opacity <= 0.03F) {
			return;
		}

		int drawX = Math.round(x);
		int drawY = Math.round(y);
		int drawSize = Math.max(1, Math.round(size));
		// 8,8 is the 8x8 face in the 64x64 skin layout and 40,8 is the hat layer, each scaled to
		// drawSize. Drawing the hat second puts it on top.
		graphics.blit(RenderPipelines.GUI_TEXTURED, skin, drawX, drawY, 8.0F, 8.0F, drawSize, drawSize, 8, 8, 64, 64);
		graphics.blit(RenderPipelines.GUI_TEXTURED, skin, drawX, drawY, 40.0F, 8.0F, drawSize, drawSize, 8, 8, 64, 64);
	}
}
