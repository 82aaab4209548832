/*
 * Lets the user move the health HUD by dragging a mock-up of it, and stores the result in the
 * shared settings as centre fractions of the screen size. Each frame, the render method rebuilds
 * the preview and Done rectangles from the current settings. The mouse handlers hit-test against
 * those cached rectangles, so input uses the layout from the last frame drawn. A left press on the
 * preview records a grab offset, drag events rewrite the position fractions, and release saves.
 * Done, Escape, the open-GUI key and onClose all save and go back to the parent screen.
 */
package modern.visuals.client.gui;

import modern.visuals.client.ModernVisualsClient;
import modern.visuals.client.config.VisualSettings;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

import org.lwjgl.glfw.GLFW;

public final class HudPositionScreen extends Screen {
	private static final int TEXT_PRIMARY = 0xFFF8F5FF;
	private static final int TEXT_SECONDARY = 0xFFA9A0B1;
	private final Screen parent;
	private final VisualSettings settings = VisualSettings.get();
	/**
	 * Set only by a left press inside the preview and cleared on left release; left-button drag
	 * and release events are handled here only while it is true.
	 */
	private boolean dragging;
	/**
	 * Cursor offset from the preview's top-left corner at press time, so the box keeps its place
	 * under the cursor instead of jumping its corner to it.
	 */
	private float grabX;
	private float grabY;
	/**
	 * Reassigned on every render; until the first frame both rectangles are zero-sized at the
	 * origin, so a click can only hit them at that single point.
	 */
	private Rect preview = new Rect(0, 0, 0, 0);
	private Rect done = new Rect(0, 0, 0, 0);

	public HudPositionScreen(Screen parent) {
		super(Component.literal("HUD position editor"));
		this.parent = parent;
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		VisualSettings.HealthHud hud = settings.healthHud;
		// Nanoseconds are wrapped to a 120-second cycle and converted to seconds to drive the
		// animated background.
		float time = (System.nanoTime() % 120_000_000_000L) / 1_000_000_000.0F;
		VectorRenderer vector = new VectorRenderer(graphics);
		vector.fluidBackground(width, height, time, 0x28FFFFFF);

		float contentWidth = hud.width * hud.scale;
		float contentHeight = 46.0F * hud.scale;
		// Turns the stored centre fraction into a top-left corner, keeping a 6-pixel margin. For
		// example, screen width 400, fraction 0.5 and content width 120 give 200 - 60 = 140. If
		// the content is wider than the screen minus 12, the upper bound drops below 6 and the
		// result is 6. mouseDragged repeats this clamp and the 46-unit height, so the two must
		// change together.
		float targetX = clamp(width * hud.horizontalPosition - contentWidth * 0.5F, 6.0F, width - contentWidth - 6.0F);
		float targetY = clamp(height * hud.verticalPosition - contentHeight * 0.5F, 6.0F, height - contentHeight - 6.0F);
		preview = new Rect(targetX, targetY, contentWidth, contentHeight);
		done = new Rect(width - 70.0F, 12.0F, 58.0F, 20.0F);

		int glow = VisualSettings.hueColor(hud.primaryHue, 0.68F, 1.0F, hud.opacity);
		int secondary = VisualSettings.hueColor(hud.secondaryHue, 0.82F, 0.9F, hud.opacity);
		// The glow is queued before the panel, so the panel covers its inner part.
		vector.glow(targetX, targetY, contentWidth, contentHeight, 9.0F * hud.scale, VectorRenderer.multiplyAlpha(glow, 0.26F), 3);
		vector.roundedGradientRect(targetX, targetY, contentWidth, contentHeight, 9.0F * hud.scale,
				VectorRenderer.multiplyAlpha(0xFF271829, hud.opacity), VectorRenderer.multiplyAlpha(0xFF17111E, hud.opacity),
				VectorRenderer.multiplyAlpha(0xFF09080D, hud.opacity), VectorRenderer.multiplyAlpha(0xFF1A101D, hud.opacity));
		vector.roundedGradientRect(targetX + 2.0F * hud.scale, targetY + 5.0F * hud.scale, 2.6F * hud.scale,
				contentHeight - 10.0F * hud.scale, 1.3F * hud.scale, glow, secondary, secondary, glow);

		float avatar = 29.0F * hud.scale;
		float avatarX = targetX + 8.0F * hud.scale;
		float avatarY = targetY + 8.0F * hud.scale;
		vector.roundedGradientRect(avatarX, avatarY, avatar, avatar, 8.0F * hud.scale, VectorRenderer.multiplyAlpha(glow, 0.72F),
				VectorRenderer.multiplyAlpha(secondary, 0.82F), VectorRenderer.multiplyAlpha(secondary, 0.4F), VectorRenderer.multiplyAlpha(glow, 0.48F));

		// The bar starts 45 scaled units in and leaves 8 on the right, which is 53 in all. It
		// shows a fixed 74% fill as a sample value.
		float barWidth = contentWidth - 53.0F * hud.scale;
		float barY = targetY + contentHeight - 10.0F * hud.scale;
		float textX = targetX + 45.0F * hud.scale;
		vector.roundedRect(textX, barY, barWidth, 4.0F * hud.scale, 2.0F * hud.scale, VectorRenderer.multiplyAlpha(0xFF332B38, hud.opacity));
		vector.roundedGradientRect(textX, barY, barWidth * 0.74F, 4.0F * hud.scale, 2.0F * hud.scale, glow, secondary, secondary, glow);
		vector.circle(textX + barWidth * 0.74F, barY + 2.0F * hud.scale, 2.7F * hud.scale, VectorRenderer.multiplyAlpha(0xFFFFFFFF, hud.opacity));

		boolean hoveringDone = done.contains(mouseX, mouseY);
		vector.roundedGradientRect(done.x, done.y, done.width, done.height, 10.0F,
				hoveringDone ? 0xFFD95CDC : 0xFF71316F, hoveringDone ? 0xFFA447D5 : 0xFF4B285A, 0xFF24142B, 0xFF492042);
		// Submits every queued shape as one element before the player head and text are added.
		vector.flush();

		Minecraft client = Minecraft.getInstance();
		// Null when there is no player; PlayerHeadRenderer.draw then draws nothing.
		Identifier skin = client.player == null ? null : PlayerHeadRenderer.skinFor(client, client.player);
		PlayerHeadRenderer.draw(graphics, skin, targetX + 12.0F * hud.scale, targetY + 12.0F * hud.scale, 21.0F * hud.scale, hud.opacity);
		graphics.text(font, "Target preview", Math.round(textX), Math.round(targetY + 7.0F * hud.scale),
				VectorRenderer.multiplyAlpha(TEXT_PRIMARY, hud.opacity), false);
		graphics.text(font, "17 / 20 HP", Math.round(textX), Math.round(targetY + 19.0F * hud.scale),
				VectorRenderer.multiplyAlpha(TEXT_SECONDARY, hud.opacity), false);
		graphics.centeredText(font, "Drag the preview to position this HUD", width / 2, 18, TEXT_PRIMARY);
		graphics.centeredText(font, "The same editor will host future overlays", width / 2, 30, TEXT_SECONDARY);
		graphics.centeredText(font, "Done", Math.round(done.x + done.width * 0.5F), Math.round(done.y + 6.0F), TEXT_PRIMARY);
	}

	@Override
	public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
		if (event.button() != 0) {
			return super.mouseClicked(event, doubleClick);
		}
		float mouseX = (float) event.x();
		float mouseY = (float) event.y();
		// Done is tested before the preview, so it wins where the two overlap.
		if (done.contains(mouseX, mouseY)) {
			returnToMenu();
			return true;
		}
		if (preview.contains(mouseX, mouseY)) {
			dragging = true;
			grabX = mouseX - preview.x;
			grabY = mouseY - preview.y;
			return true;
		}
		return super.mouseClicked(event, doubleClick);
	}

	@Override
	public boolean mouseDragged(MouseButtonEvent event, double deltaX, double deltaY) {
		if (dragging && event.button() == 0) {
			float width = settings.healthHud.width * settings.healthHud.scale;
			float height = 46.0F * settings.healthHud.scale;
			// The local width and height are the HUD size, while this.width and this.height are
			// the screen size. For example, a cursor x of 200 with grabX 30 gives x = 170, and
			// with HUD width 120 on a 400-wide screen the stored fraction is (170 + 60) / 400 =
			// 0.575.
			float x = clamp((float) event.x() - grabX, 6.0F, this.width - width - 6.0F);
			float y = clamp((float) event.y() - grabY, 6.0F, this.height - height - 6.0F);
			settings.healthHud.horizontalPosition = (x + width * 0.5F) / this.width;
			settings.healthHud.verticalPosition = (y + height * 0.5F) / this.height;
			return true;
		}
		return super.mouseDragged(event, deltaX, deltaY);
	}

	@Override
	public boolean mouseReleased(MouseButtonEvent event) {
		if (dragging && event.button() == 0) {
			dragging = false;
			// Settings are saved once per drag, not on every drag event.
			settings.save();
			return true;
		}
		return super.mouseReleased(event);
	}

	@Override
	public boolean keyPressed(KeyEvent event) {
		if (event.key() == GLFW.GLFW_KEY_ESCAPE || ModernVisualsClient.matchesOpenGui(event)) {
			returnToMenu();
			return true;
		}
		return super.keyPressed(event);
	}

	@Override
	public void onClose() {
		returnToMenu();
	}

	@Override
	public boolean isPauseScreen() {
		return false;
	}

	/**
	 * Every exit path, including onClose, saves before showing the parent.
	 */
	private void returnToMenu() {
		settings.save();
		minecraft.gui.setScreen(parent);
	}

	private static float clamp(float value, float minimum, float maximum) {
		return Math.max(minimum, Math.min(maximum, value));
	}

	/**
	 * Hit-test is inclusive on all four edges.
	 */
	private record Rect(float x, float y, float width, float height) {
		private boolean contains(double pointX, double pointY) {
			return pointX >= x && pointX <= x + width && pointY >= y && pointY <= y + height;
		}
	}
}
