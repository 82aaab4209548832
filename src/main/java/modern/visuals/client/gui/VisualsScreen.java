/*
 * Draws and drives a scaled, draggable control panel for the client's visual modules, and edits
 * the shared VisualSettings object in place. On each frame extractRenderState advances the
 * open/close fade and the spring that moves the panel, rebuilds the Layout, draws every vector
 * shape in one batch and then the text. While drawing it stores the rectangles it drew into fields
 * and records, and the mouse handlers later test clicks against them. The screen has two modes,
 * chosen by selectedModule and selectedColor: an overview grid of module cards, and a settings
 * page of sliders and toggles for one module or one global colour slot. Edits go straight into
 * settings through lambdas and are saved on toggles, on slider release, on palette cycling and on
 * close. Closing plays a short fade-out, and tick removes the screen when it has run.
 */
package modern.visuals.client.gui;

import com.mojang.blaze3d.platform.cursor.CursorTypes;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.function.DoubleConsumer;
import java.util.function.DoubleSupplier;

import modern.visuals.client.ModernVisualsClient;
import modern.visuals.client.config.VisualSettings;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/** Small glass control panel for the client-side visual modules. */
public final class VisualsScreen extends Screen {
    /**
     * The panel and its text are drawn under this scale, so mouse positions in screen pixels are
     * divided by it to get the "virtual" coordinates the Rects use. For example, a mouse x of 370
     * becomes a virtual x of 500.
     */
    private static final float UI_SCALE = 0.74f;
    private static final int ACCENT = 0xFFD95CDC;
    private static final int ACCENT_BRIGHT = 0xFFF08AE6;
    private static final int TEXT_PRIMARY = 0xFFF8F5FF;
    private static final int TEXT_SECONDARY = 0xFFA39AAB;
    private static final int TEXT_MUTED = 0xFF6C6474;
    /**
     * Smallest gap, in virtual units, that clampPanelCoordinate keeps between the panel and each
     * screen edge.
     */
    private static final float SCREEN_MARGIN = 8f;
    /**
     * Static, so a dragged panel position outlives this screen instance and seeds the next one.
     * mouseDragged writes these fields and the field initializers below read them.
     */
    private static float savedPanelOffsetX;
    private static float savedPanelOffsetY;

    /**
     * Reference time for the opening fade. It also seeds lastFrameAt, so the first frame's delta
     * runs from construction and is then capped at 0.05 s.
     */
    private final long openedAt = System.nanoTime();
    /**
     * The screen keeps this one settings object and reads and writes its fields directly through
     * the SettingItem lambdas and ModuleKind.
     */
    private final VisualSettings settings = VisualSettings.get();
    /**
     * Holds one eased hover/toggle state per module and the card rectangle last drawn for it. The
     * constructor fills every key, so get() never returns null for a member of MODULES.
     */
    private final EnumMap<ModuleKind, ModuleAnimation> animations = new EnumMap<>(ModuleKind.class);

    /**
     * Time of the previous frame, used to compute the frame delta that drives every animation.
     */
    private long lastFrameAt = openedAt;
    /**
     * Time onClose was first called. visibilityAt and tick measure the 170 ms fade from this
     * value.
     */
    private long closeStartedAt;
    private boolean closing;
    /**
     * The current offset, target offset and velocity together form a spring. Drags set only the
     * target, and updatePanelMotion moves the current offset toward it frame by frame.
     */
    private float panelOffsetX = savedPanelOffsetX;
    private float panelOffsetY = savedPanelOffsetY;
    private float targetPanelOffsetX = savedPanelOffsetX;
    private float targetPanelOffsetY = savedPanelOffsetY;
    private float panelVelocityX;
    private float panelVelocityY;
    /**
     * True while the left button holds the drag strip. It is set in mouseClicked and cleared on
     * release or close.
     */
    private boolean draggingPanel;
    /**
     * Cursor position relative to the panel's top-left corner at grab time, in virtual units.
     * Keeping it stops the panel's corner from jumping to the cursor when a drag starts.
     */
    private float dragGrabX;
    private float dragGrabY;
    /**
     * Layout of the latest frame, used by the mouse handlers. It is null until the first frame is
     * drawn, which is why the handlers test it first.
     */
    private Layout lastLayout;
    /**
     * In every path that sets them, at most one of selectedModule and selectedColor is non-null.
     * When both are null the overview is shown.
     */
    private ModuleKind selectedModule;
    /**
     * Rows of the current settings page. It is replaced when a page opens and is not cleared on
     * Back, because the overview never draws or hit-tests it.
     */
    private List<SettingItem> visibleSettings = List.of();
    /**
     * Slider held by the left button. Its value changes on every drag event but is saved only in
     * mouseReleased.
     */
    private SettingItem draggedSetting;
    /**
     * The vector pass rebuilds these button rectangles on each frame, and clicks and the text pass
     * read them. Each stays null until the pass that builds it has run, and hudEditorButton is
     * reset to null on settings pages.
     */
    private Rect backButton;
    private Rect hudEditorButton;
    private Rect primaryColorButton;
    private Rect secondaryColorButton;
    private Rect keybindButton;
    private ColorSlot selectedColor;
    /**
     * Set by clicking the menu-key button. While it is true, keyPressed captures the next key
     * instead of handling it normally.
     */
    private boolean waitingForKey;

    public VisualsScreen() {
        super(Component.literal("modern visuals"));
        // Seeds each module's toggle at its final value, so cards that are already on do not
        // animate from off when the screen opens.
        for (ModuleKind module : MODULES) {
            animations.put(module, new ModuleAnimation(module.enabled(settings) ? 1f : 0f));
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        long now = System.nanoTime();
        // Frame delta in seconds, capped at 0.05 so that a stall does not make the spring or
        // approach() overshoot. For example, a one-second hitch is treated as a 50 ms step.
        float delta = Math.min(0.05f, (now - lastFrameAt) / 1_000_000_000f);
        lastFrameAt = now;
        // Opacity factor from 0 to 1 from the open or close animation. It is applied to every
        // colour drawn this frame.
        float visibility = visibilityAt(now);
        // The spring moves before the layout is built, so this frame's panel position already
        // includes this frame's motion.
        updatePanelMotion(delta);

        // The eased visibility only drives the upward slide in createLayout, while colours use the
        // raw value. For example, visibility 0.5 eases to 0.875, leaving (1 - 0.875) * 8 = 1
        // virtual unit of slide.
        Layout layout = createLayout(easeOutCubic(visibility), virtualWidth(), virtualHeight());
        lastLayout = layout;
        // Converts the mouse to the same virtual space as the Rects, because drawing below happens
        // inside a scale of UI_SCALE.
        float virtualMouseX = mouseX / UI_SCALE;
        float virtualMouseY = mouseY / UI_SCALE;
        // Shows the move cursor over the header strip or during a drag, but not during the close
        // fade.
        if (!closing && (draggingPanel || layout.dragHandle().contains(virtualMouseX, virtualMouseY))) {
            graphics.requestCursor(CursorTypes.RESIZE_ALL);
        }

        // Time wraps every 120 s (now mod 120e9 ns), so the float passed to the background keeps
        // enough precision over long sessions.
        float fluidTime = (now % 120_000_000_000L) / 1_000_000_000f;
        // The background uses its own renderer in unscaled screen pixels and is flushed before the
        // scale matrix is pushed, so it covers the whole screen.
        VectorRenderer background = new VectorRenderer(graphics);
        background.fluidBackground(width, height, fluidTime, fade(0x40FFFFFF, visibility));
        background.flush();

        // Everything from here to popMatrix is drawn in virtual units.
        graphics.pose().pushMatrix();
        graphics.pose().scale(UI_SCALE, UI_SCALE);
        VectorRenderer vector = new VectorRenderer(graphics);
        // All shapes are queued into one renderer and flushed once, then the text is drawn so it
        // sits on top. The text passes also read rectangles that the vector passes have just
        // stored, such as backButton and each setting's hitbox, so this order must stay.
        drawPanel(vector, layout, visibility);
        if (isOverview()) {
            drawModuleOverviewVectors(vector, layout, virtualMouseX, virtualMouseY, delta, visibility);
        } else {
            drawSettingsVectors(vector, layout, virtualMouseX, virtualMouseY, visibility);
        }
        vector.flush();

        if (isOverview()) {
            drawModuleOverviewText(graphics, layout, visibility);
        } else {
            drawSettingsText(graphics, layout, virtualMouseX, virtualMouseY, visibility);
        }
        // Header text is drawn in both modes, after the mode's own text.
        drawHeaderText(graphics, layout, visibility);
        graphics.pose().popMatrix();
    }

    /**
     * Draws the panel shell: shadow glow, body gradient, accent bar, logo, active-count chip and
     * the two global colour buttons, plus the HUD editor button in the overview. It also stores
     * the colour and HUD button rectangles that mouseClicked tests.
     */
    private void drawPanel(VectorRenderer vector, Layout layout, float visibility) {
        Rect panel = layout.panel();
        // Shadow glow sits 2 units lower than the body, so it shows mainly under the panel.
        vector.glow(
                panel.x(),
                panel.y() + 2f,
                panel.width(),
                panel.height(),
                15f,
                fade(0x78000000, visibility),
                5
        );
        vector.roundedGradientRect(
                panel.x(),
                panel.y(),
                panel.width(),
                panel.height(),
                15f,
                fade(0xFA211629, visibility),
                fade(0xFA15101B, visibility),
                fade(0xFC0C0911, visibility),
                fade(0xFC130B19, visibility)
        );
        // Accent bar centred on the top edge: it starts 26 left of centre and is 52 wide.
        vector.roundedGradientRect(
                panel.x() + panel.width() * 0.5f - 26f,
                panel.y() + 6f,
                52f,
                2f,
                1f,
                fade(0xFFE969D8, visibility),
                fade(0xFFB55CF1, visibility),
                fade(0xFF8142D0, visibility),
                fade(0xFFD957DE, visibility)
        );

        // Logo tile in the top-left corner at a 13-unit inset, 26 square, with a diamond and a
        // small dot drawn over it.
        float logoX = panel.x() + 13f;
        float logoY = panel.y() + 13f;
        vector.roundedGradientRect(
                logoX,
                logoY,
                26f,
                26f,
                7f,
                fade(0xFFF06AE1, visibility),
                fade(0xFF8A42D0, visibility),
                fade(0xFF542267, visibility),
                fade(0xFFB248C5, visibility)
        );
        vector.diamond(logoX + 13f, logoY + 13f, 6.5f, fade(TEXT_PRIMARY, visibility));
        vector.circle(logoX + 18.2f, logoY + 7.5f, 1.2f, fade(0xFFE8C9FF, visibility));

        String countLabel = activeCount() + " active";
        // Chip width is at least 48, or the label width plus 18, and the chip is right-aligned 13
        // from the panel edge. For example, a 40-wide label gives a 58-wide chip. drawHeaderText
        // repeats this calculation to place the label, so the two must stay in step.
        float chipWidth = Math.max(48f, font.width(countLabel) + 18f);
        float chipX = panel.x() + panel.width() - chipWidth - 13f;
        float chipY = panel.y() + 17f;
        vector.roundedGradientRect(
                chipX,
                chipY,
                chipWidth,
                18f,
                9f,
                fade(0xFF51234C, visibility),
                fade(0xFF35203E, visibility),
                fade(0xFF201322, visibility),
                fade(0xFF40203E, visibility)
        );
        // Dot colour shows whether any module is enabled.
        vector.circle(chipX + 9f, chipY + 9f, 2.4f, fade(activeCount() > 0 ? ACCENT_BRIGHT : 0xFF625969, visibility));

        float colorsX = panel.x() + 155f;
        float colorsY = panel.y() + 18f;
        // The colour buttons sit at a fixed 155 from the panel's left edge, inside the 48-high
        // drag strip. mouseClicked tests them before the strip, so clicks on them never start a
        // drag.
        primaryColorButton = new Rect(colorsX, colorsY, 14f, 14f);
        secondaryColorButton = new Rect(colorsX + 18f, colorsY, 14f, 14f);
        drawColorButton(vector, primaryColorButton, settings.colors.primaryHue, selectedColor == ColorSlot.PRIMARY, visibility);
        drawColorButton(vector, secondaryColorButton, settings.colors.secondaryHue, selectedColor == ColorSlot.SECONDARY, visibility);
        // The HUD editor button sits 80 units left of the chip and exists only in the overview.
        // Setting it to null elsewhere lets mouseClicked and drawHeaderText skip it.
        if (isOverview()) {
            hudEditorButton = new Rect(chipX - 80f, chipY, 72f, 18f);
            vector.roundedGradientRect(
                    hudEditorButton.x(), hudEditorButton.y(), hudEditorButton.width(), hudEditorButton.height(),
                    9f,
                    fade(0xFF7B3476, visibility), fade(0xFFAF49B1, visibility),
                    fade(0xFF25142B, visibility), fade(0xFF4A224B, visibility)
            );
            vector.diamond(hudEditorButton.x() + 9f, hudEditorButton.y() + 9f, 2.5f, fade(ACCENT_BRIGHT, visibility));
        } else {
            hudEditorButton = null;
        }
    }

    /**
     * Draws one global colour swatch from its hue, with a glow when that slot's settings page is
     * open. The gradient corners are lightened or darkened blends of the same colour.
     */
    private void drawColorButton(
            VectorRenderer vector,
            Rect button,
            float hue,
            boolean selected,
            float visibility
    ) {
        // The swatch colour comes from VisualSettings.hueColor with this slot's hue and the
        // current visibility, so it follows the fade too.
        int color = VisualSettings.hueColor(hue, 0.78f, 1f, visibility);
        if (selected) {
            vector.glow(
                    button.x() - 1f,
                    button.y() - 1f,
                    button.width() + 2f,
                    button.height() + 2f,
                    5f,
                    VectorRenderer.multiplyAlpha(color, visibility * 0.46f),
                    3
            );
        }
        vector.roundedGradientRect(
                button.x(),
                button.y(),
                button.width(),
                button.height(),
                4f,
                VectorRenderer.lerpColor(color, 0xFFFFFFFF, 0.18f),
                color,
                VectorRenderer.lerpColor(color, 0xFF100B16, 0.42f),
                VectorRenderer.lerpColor(color, 0xFF5B315E, 0.18f)
        );
        vector.circle(button.x() + button.width() - 3.4f, button.y() + 3.4f, 1f, fade(0xCFFFFFFF, visibility));
    }

    /**
     * Draws the module card grid and the menu-key button. It also advances each card's eased hover
     * and toggle values and records each card's rectangle for mouseClicked.
     */
    private void drawModuleOverviewVectors(
            VectorRenderer vector,
            Layout layout,
            float mouseX,
            float mouseY,
            float delta,
            float visibility
    ) {
        for (int index = 0; index < MODULES.size(); index++) {
            ModuleKind module = MODULES.get(index);
            ModuleAnimation animation = animations.get(module);
            // Card rectangles come from createLayout in MODULES order, so the same index matches a
            // module to its card.
            Rect card = layout.cards()[index];
            animation.hitbox = card;
            // Hover is ignored during the close fade, so cards settle back to their idle look.
            boolean hovered = !closing && card.contains(mouseX, mouseY);
            // Hover eases at speed 14 and toggle at speed 12 toward 0 or 1. Because these use the
            // frame delta, the animation time is the same at any frame rate.
            animation.hover = approach(animation.hover, hovered ? 1f : 0f, delta, 14f);
            animation.toggle = approach(animation.toggle, module.enabled(settings) ? 1f : 0f, delta, 12f);
            drawModuleCard(vector, module, animation, card, visibility);
        }

        // The same label is rebuilt in drawModuleOverviewText, and the button width here is sized
        // from it. The button is at least 82 wide, or the text width plus 16.
        String bindLabel = waitingForKey ? "Press any key…" : "Menu key  " + ModernVisualsClient.openGuiKeyName();
        float bindWidth = Math.max(82f, font.width(bindLabel) + 16f);
        // Menu-key button in the bottom-left corner, 21 above the panel's bottom edge.
        // mouseClicked reads this rectangle.
        keybindButton = new Rect(layout.panel().x() + 13f, layout.panel().y() + layout.panel().height() - 21f, bindWidth, 14f);
        boolean hovered = keybindButton.contains(mouseX, mouseY);
        vector.roundedGradientRect(
                keybindButton.x(), keybindButton.y(), keybindButton.width(), keybindButton.height(), 7f,
                fade(waitingForKey ? 0xFFA9439D : hovered ? 0xFF693063 : 0xFF332136, visibility),
                fade(waitingForKey ? 0xFF7A3AD0 : hovered ? 0xFF4E2D62 : 0xFF2A1C32, visibility),
                fade(0xFF17101D, visibility),
                fade(0xFF2D1932, visibility)
        );
    }

    /**
     * Overview text: the "Modules" heading with a usage hint, the menu-key label, and each card's
     * title and description.
     */
    private void drawModuleOverviewText(GuiGraphicsExtractor graphics, Layout layout, float visibility) {
        Rect panel = layout.panel();
        text(graphics, "Modules", panel.x() + 13f, panel.y() + 49f, ACCENT_BRIGHT, visibility);
        text(
                graphics,
                "Left-click toggles  |  Right-click customizes",
                panel.x() + 13f + font.width("Modules") + 8f,
                panel.y() + 49f,
                TEXT_MUTED,
                visibility
        );

        String bindLabel = waitingForKey ? "Press any key…" : "Menu key  " + ModernVisualsClient.openGuiKeyName();
        // keybindButton is assigned by the overview vector pass. The null check covers any frame
        // on which that pass has not yet run.
        if (keybindButton != null) {
            text(
                    graphics,
                    bindLabel,
                    keybindButton.x() + 8f,
                    keybindButton.y() + 3f,
                    waitingForKey ? TEXT_PRIMARY : TEXT_SECONDARY,
                    visibility
            );
        }

        for (int index = 0; index < MODULES.size(); index++) {
            ModuleKind module = MODULES.get(index);
            ModuleAnimation animation = animations.get(module);
            Rect card = layout.cards()[index];
            // The title starts to the right of the icon, 39 in, and may use the card width minus
            // 47. fitText shrinks longer titles to fit, and the colour brightens as the toggle
            // value eases toward 1.
            fitText(
                    graphics,
                    module.title,
                    card.x() + 39f,
                    card.y() + 10f,
                    card.width() - 47f,
                    VectorRenderer.lerpColor(0xFFDDD7E2, TEXT_PRIMARY, animation.toggle),
                    visibility
            );
            text(graphics, module.description, card.x() + 9f, card.y() + card.height() - 16f, TEXT_SECONDARY, visibility);
        }
    }

    /**
     * Draws one card: background, icon tile, icon and the on/off switch. Every colour is blended
     * between an idle and an active palette by the eased toggle value, so switching a module on
     * cross-fades the whole card.
     */
    private void drawModuleCard(
            VectorRenderer vector,
            ModuleKind module,
            ModuleAnimation animation,
            Rect card,
            float visibility
    ) {
        float active = animation.toggle;
        float hover = animation.hover;
        // Hover lightens each corner by blending up to 38% toward a brighter shade in the active
        // palette, and up to 45% in the idle one.
        int activeTopLeft = VectorRenderer.lerpColor(0xFF48233F, 0xFF6B2C5A, hover * 0.38f);
        int activeTopRight = VectorRenderer.lerpColor(0xFF2D1835, 0xFF4B2147, hover * 0.38f);
        int idleTopLeft = VectorRenderer.lerpColor(0xFF1D1922, 0xFF2A2230, hover * 0.45f);
        int idleTopRight = VectorRenderer.lerpColor(0xFF17141C, 0xFF231C29, hover * 0.45f);

        vector.roundedGradientRect(
                card.x(), card.y(), card.width(), card.height(), 10f,
                fade(VectorRenderer.lerpColor(idleTopLeft, activeTopLeft, active), visibility),
                fade(VectorRenderer.lerpColor(idleTopRight, activeTopRight, active), visibility),
                fade(VectorRenderer.lerpColor(0xFF100E14, 0xFF17101D, active), visibility),
                fade(VectorRenderer.lerpColor(0xFF15111A, 0xFF32162F, active), visibility)
        );
        float iconX = card.x() + 9f;
        float iconY = card.y() + 8f;
        vector.roundedGradientRect(
                iconX, iconY, 23f, 23f, 6.5f,
                fade(VectorRenderer.lerpColor(0xFF29232F, 0xFF873875, active), visibility),
                fade(VectorRenderer.lerpColor(0xFF25202B, 0xFF6D2D67, active), visibility),
                fade(VectorRenderer.lerpColor(0xFF1D1923, 0xFF472044, active), visibility),
                fade(VectorRenderer.lerpColor(0xFF211B27, 0xFF58244F, active), visibility)
        );
        drawModuleIcon(vector, module, iconX + 11.5f, iconY + 11.5f, fade(VectorRenderer.lerpColor(0xFFAAA1B1, ACCENT_BRIGHT, active), visibility));

        // Slide the vector control knob when the module turns on or off.
        float trackWidth = 26f;
        float trackHeight = 12f;
        float trackX = card.x() + card.width() - trackWidth - 10f;
        float trackY = card.y() + card.height() - trackHeight - 10f;
        vector.roundedGradientRect(
                trackX, trackY, trackWidth, trackHeight, 6.5f,
                fade(VectorRenderer.lerpColor(0xFF3A3441, 0xFF8436A5, active), visibility),
                fade(VectorRenderer.lerpColor(0xFF3A3441, 0xFFE05BD6, active), visibility),
                fade(VectorRenderer.lerpColor(0xFF3A3441, 0xFFB243B8, active), visibility),
                fade(VectorRenderer.lerpColor(0xFF3A3441, 0xFF692C78, active), visibility)
        );
        // The knob slides over trackWidth - trackHeight = 14 units. Its centre is trackX + 6 when
        // off and trackX + 20 when on, so with a 4.3 radius it stays inside the 26-wide track.
        float knobX = trackX + 6f + (trackWidth - trackHeight) * active;
        vector.circle(knobX, trackY + 6f, 4.3f, fade(VectorRenderer.lerpColor(0xFFB1AAB7, 0xFFFFFFFF, active), visibility));
    }

    /**
     * Lays out the Back button and every visible setting in two columns, and has drawSettingVector
     * draw each one and store its hitbox.
     */
    private void drawSettingsVectors(VectorRenderer vector, Layout layout, float mouseX, float mouseY, float visibility) {
        Rect panel = layout.panel();
        float sectionY = panel.y() + 49f;
        backButton = new Rect(panel.x() + 13f, sectionY - 3f, 42f, 16f);
        vector.roundedGradientRect(
                backButton.x(), backButton.y(), backButton.width(), backButton.height(), 8f,
                fade(0xFF4E254A, visibility), fade(0xFF35203F, visibility), fade(0xFF1F1526, visibility), fade(0xFF3B1C38, visibility)
        );

        float startY = panel.y() + 71f;
        float columnGap = 13f;
        // Column width is the panel width minus 26 of padding and a 13 gap, halved. For a 470-wide
        // panel that gives 215.5.
        float columnWidth = (panel.width() - 26f - columnGap) * 0.5f;
        // Rows per column is the item count halved and rounded up, and at least 1. For example, 12
        // items give 6 rows, so index 7 goes to column 1, row 1. With 11 items the left column
        // gets 6 and the right 5. The list order therefore decides which column each row lands in.
        int rowsPerColumn = Math.max(1, (visibleSettings.size() + 1) / 2);
        for (int index = 0; index < visibleSettings.size(); index++) {
            int column = index / rowsPerColumn;
            int row = index % rowsPerColumn;
            float x = panel.x() + 13f + column * (columnWidth + columnGap);
            // Each row is 28 units below the previous one and its hitbox is 24 high, leaving a
            // 4-unit gap.
            float y = startY + row * 28f;
            drawSettingVector(vector, visibleSettings.get(index), new Rect(x, y, columnWidth, 24f), mouseX, mouseY, visibility);
        }
    }

    /**
     * Draws one setting and stores its rectangle as the hitbox used by clicks and the text pass.
     * The kind is tested in a fixed order: action, then listToggle, then toggle, then slider.
     * Because listToggle items also have toggle set, testing listToggle first is what draws them
     * as checkbox rows.
     */
    private void drawSettingVector(
            VectorRenderer vector,
            SettingItem setting,
            Rect area,
            float mouseX,
            float mouseY,
            float visibility
    ) {
        setting.hitbox = area;
        boolean hovered = area.contains(mouseX, mouseY);
        // Tracks sit 14 below the row top, under the label that the text pass draws at the row
        // top.
        float trackY = area.y() + 14f;
        if (setting.action) {
            vector.roundedGradientRect(
                    area.x(), area.y() + 10f, area.width(), 11f, 5.5f,
                    fade(hovered ? 0xFF8D3C82 : 0xFF55294F, visibility),
                    fade(hovered ? 0xFFC74FC1 : 0xFF74316F, visibility),
                    fade(0xFF26152A, visibility), fade(0xFF462043, visibility)
            );
            return;
        }
        if (setting.listToggle) {
            // Boolean settings are stored as 0 or 1, and 0.5 is the threshold used throughout.
            boolean active = setting.value() > 0.5;
            vector.roundedGradientRect(
                    area.x(), area.y() + 1f, area.width(), 21f, 6f,
                    fade(active ? 0xFF6F2D68 : hovered ? 0xFF302435 : 0xFF241D2A, visibility),
                    fade(active ? 0xFF432245 : hovered ? 0xFF2C2132 : 0xFF201A26, visibility),
                    fade(0xFF151219, visibility), fade(active ? 0xFF351A38 : 0xFF1D1722, visibility)
            );
            // Check box placed 17 in from the row's right edge. Its diamond mark is drawn only
            // when the option is selected.
            float checkX = area.x() + area.width() - 17f;
            float checkY = area.y() + 6f;
            vector.roundedGradientRect(
                    checkX, checkY, 11f, 11f, 3.2f,
                    fade(active ? 0xFFF06AE1 : 0xFF3B3442, visibility),
                    fade(active ? 0xFF9B4BE4 : 0xFF302A37, visibility),
                    fade(active ? 0xFF7432B5 : 0xFF25202C, visibility),
                    fade(active ? 0xFFD94FCB : 0xFF332C3A, visibility)
            );
            if (active) vector.diamond(checkX + 5.5f, checkY + 5.5f, 2.1f, fade(0xFFFFFFFF, visibility));
            return;
        }
        if (setting.toggle) {
            // A toggle is drawn as a full-width bar whose colours change with its state. There is
            // no knob, and the On/Off text comes from the text pass.
            int left = setting.value() > 0.5 ? 0xFF8B39A8 : 0xFF35303B;
            int right = setting.value() > 0.5 ? 0xFFE05BD6 : 0xFF45404B;
            vector.roundedGradientRect(area.x(), trackY, area.width(), 5f, 2.5f, fade(left, visibility), fade(right, visibility), fade(right, visibility), fade(left, visibility));
            return;
        }

        // The slider's base track is drawn first, and the filled part or the hue bar is drawn over
        // it.
        vector.roundedRect(area.x(), trackY, area.width(), 4f, 2f, fade(0xFF302A35, visibility));
        float fraction = setting.fraction();
        // Hue sliders show a four-segment spectrum, with hueColor sampled at each quarter of the 0
        // to 1 range. Only the outer segments get rounded ends, and each segment is 0.4 wider than
        // its share so that neighbours overlap without a seam.
        if (setting.hue) {
            float segmentWidth = area.width() / 4f;
            for (int segment = 0; segment < 4; segment++) {
                int from = VisualSettings.hueColor(segment / 4f, 0.78f, 1f, visibility);
                int to = VisualSettings.hueColor((segment + 1) / 4f, 0.78f, 1f, visibility);
                vector.roundedGradientRect(
                        area.x() + segment * segmentWidth,
                        trackY,
                        segmentWidth + 0.4f,
                        4f,
                        segment == 0 || segment == 3 ? 2f : 0f,
                        from,
                        to,
                        to,
                        from
                );
            }
        } else {
            // Ordinary sliders fill from the left up to the current fraction. For example, a
            // fraction of 0.25 on a 200-wide row gives a 50-wide fill.
            vector.roundedGradientRect(
                    area.x(), trackY, area.width() * fraction, 4f, 2f,
                    fade(0xFFE969D8, visibility), fade(0xFF9B4BE4, visibility),
                    fade(0xFF7335B8, visibility), fade(0xFFD950C9, visibility)
            );
        }
        float knobX = area.x() + area.width() * fraction;
        // The knob sits at the value's fraction of the row width and grows from 2.8 to 3.4 while
        // the slider is hovered or being dragged.
        vector.circle(knobX, trackY + 2f, hovered || draggedSetting == setting ? 3.4f : 2.8f, fade(0xFFF9F4FF, visibility));
    }

    /**
     * Draws the settings-page text: the Back label, the page title, each row's label and value,
     * and a footer. It relies on backButton and hitboxes set by drawSettingsVectors earlier in the
     * same frame.
     */
    private void drawSettingsText(
            GuiGraphicsExtractor graphics,
            Layout layout,
            float mouseX,
            float mouseY,
            float visibility
    ) {
        Rect panel = layout.panel();
        text(graphics, "< Back", backButton.x() + 7f, backButton.y() + 4f, TEXT_SECONDARY, visibility);
        // A colour-slot page takes its title from the slot; otherwise the title comes from the
        // selected module.
        String title = selectedColor == null
                ? selectedModule.title + " settings"
                : selectedColor == ColorSlot.PRIMARY ? "Primary color" : "Secondary color";
        text(
                graphics,
                title,
                backButton.x() + backButton.width() + 9f,
                panel.y() + 49f,
                ACCENT_BRIGHT,
                visibility
        );
        for (SettingItem setting : visibleSettings) {
            Rect area = setting.hitbox;
            // Rows without a hitbox are skipped rather than drawn at a guessed position.
            if (area == null) continue;
            boolean hovered = area.contains(mouseX, mouseY);
            // Checkbox rows put the label 7 units inside their box; other rows put it at the
            // top-left, above the track.
            float labelX = area.x() + (setting.listToggle ? 7f : 0f);
            float labelY = area.y() + (setting.listToggle ? 7f : 0f);
            text(
                    graphics,
                    setting.label,
                    labelX,
                    labelY,
                    (hovered || setting.listToggle && setting.value() > 0.5) ? TEXT_PRIMARY : TEXT_SECONDARY,
                    visibility
            );
            // Checkbox rows show no value text, so their "Selected" formatter output is never
            // drawn here.
            if (setting.listToggle) continue;
            // The value text is right-aligned to the row's right edge by subtracting its measured
            // width.
            String value = setting.formatted();
            text(
                    graphics,
                    value,
                    area.x() + area.width() - font.width(value),
                    area.y(),
                    setting.toggle && setting.value() > 0.5 ? ACCENT_BRIGHT : TEXT_MUTED,
                    visibility
            );
        }
        text(graphics, "Changes save automatically", panel.x() + 13f, panel.y() + panel.height() - 14f, TEXT_MUTED, visibility);
    }

    /**
     * Draws the header title, subtitle, HUD editor label, active-count label and the menu-key
     * close hint.
     */
    private void drawHeaderText(GuiGraphicsExtractor graphics, Layout layout, float visibility) {
        Rect panel = layout.panel();
        text(graphics, "modern visuals", panel.x() + 47f, panel.y() + 15f, TEXT_PRIMARY, visibility);
        text(graphics, "by lumen / 26.2", panel.x() + 47f, panel.y() + 28f, TEXT_MUTED, visibility);

        // Repeats drawPanel's chip calculation so the label lands inside the chip drawn there, 15
        // units in, past the dot.
        String countLabel = activeCount() + " active";
        float chipWidth = Math.max(48f, font.width(countLabel) + 18f);
        float chipX = panel.x() + panel.width() - chipWidth - 13f;
        if (isOverview() && hudEditorButton != null) {
            text(graphics, "HUD editor", hudEditorButton.x() + 16f, hudEditorButton.y() + 5f, TEXT_PRIMARY, visibility);
        }
        text(graphics, countLabel, chipX + 15f, panel.y() + 22f, TEXT_SECONDARY, visibility);

        // Close hint in the bottom-right corner, right-aligned by its own width. It shows the
        // current menu key, because that key closes the screen in keyPressed.
        String close = ModernVisualsClient.openGuiKeyName() + "  Close";
        text(
                graphics,
                close,
                panel.x() + panel.width() - font.width(close) - 13f,
                panel.y() + panel.height() - 14f,
                TEXT_MUTED,
                visibility
        );
    }

    /**
     * Builds a small pictogram for each module from circles, rounded rectangles, diamonds,
     * ellipses and triangles around the centre (x, y). Offsets stay within about 8 units, so each
     * fits the 23-unit icon tile. Lower-alpha copies of the colour give depth.
     */
    private void drawModuleIcon(VectorRenderer vector, ModuleKind module, float x, float y, int color) {
        switch (module) {
            case TARGET -> {
                vector.circle(x, y, 4.4f, VectorRenderer.multiplyAlpha(color, 0.22f));
                vector.roundedRect(x - 1f, y - 8f, 2f, 4f, 1f, color);
                vector.roundedRect(x - 1f, y + 4f, 2f, 4f, 1f, color);
                vector.roundedRect(x - 8f, y - 1f, 4f, 2f, 1f, color);
                vector.roundedRect(x + 4f, y - 1f, 4f, 2f, 1f, color);
                vector.diamond(x, y, 2f, color);
            }
            case HEALTH -> {
                vector.circle(x - 2.5f, y - 2f, 3.2f, color);
                vector.circle(x + 2.5f, y - 2f, 3.2f, color);
                vector.diamond(x, y + 1.7f, 4.7f, color);
                vector.roundedGradientRect(x - 6f, y + 5.8f, 12f, 1.6f, 0.8f, VectorRenderer.multiplyAlpha(color, 0.30f), color, color, VectorRenderer.multiplyAlpha(color, 0.30f));
            }
            case OUTLINES -> {
                vector.circle(x, y - 3.8f, 2.7f, color);
                vector.roundedGradientRect(x - 4.2f, y - 0.5f, 8.4f, 7.4f, 3.4f, color, VectorRenderer.multiplyAlpha(color, 0.72f), VectorRenderer.multiplyAlpha(color, 0.25f), VectorRenderer.multiplyAlpha(color, 0.58f));
                vector.diamond(x - 7.1f, y - 6.2f, 1.5f, color);
                vector.diamond(x + 7.1f, y - 6.2f, 1.5f, color);
                vector.diamond(x - 7.1f, y + 6.2f, 1.5f, color);
                vector.diamond(x + 7.1f, y + 6.2f, 1.5f, color);
            }
            case FOG -> {
                vector.roundedGradientRect(x - 7.5f, y - 5f, 11f, 2f, 1f, VectorRenderer.multiplyAlpha(color, 0.24f), color, color, VectorRenderer.multiplyAlpha(color, 0.24f));
                vector.roundedGradientRect(x - 4.5f, y - 1f, 12f, 2f, 1f, VectorRenderer.multiplyAlpha(color, 0.24f), color, color, VectorRenderer.multiplyAlpha(color, 0.24f));
                vector.roundedGradientRect(x - 7.5f, y + 3f, 9.5f, 2f, 1f, VectorRenderer.multiplyAlpha(color, 0.24f), color, color, VectorRenderer.multiplyAlpha(color, 0.24f));
                vector.circle(x + 5.4f, y + 4f, 1.3f, VectorRenderer.multiplyAlpha(color, 0.58f));
            }
            case HATS -> {
                vector.ellipse(x, y - 5.5f, 5.8f, 1.6f, color);
                vector.circle(x, y - 0.8f, 2.8f, VectorRenderer.multiplyAlpha(color, 0.88f));
                vector.triangleGradient(x - 8f, y - 1f, 6f, 8f, VectorRenderer.multiplyAlpha(color, 0.86f), VectorRenderer.multiplyAlpha(color, 0.24f), color);
                vector.triangleGradient(x + 2f, y - 1f, 6f, 8f, VectorRenderer.multiplyAlpha(color, 0.86f), color, VectorRenderer.multiplyAlpha(color, 0.24f));
            }
            case TRAILS -> {
                vector.diamond(x - 6.2f, y + 4.8f, 3.1f, VectorRenderer.multiplyAlpha(color, 0.22f));
                vector.diamond(x - 2.2f, y - 2.5f, 2.7f, VectorRenderer.multiplyAlpha(color, 0.48f));
                vector.diamond(x + 2.4f, y + 1f, 2.2f, VectorRenderer.multiplyAlpha(color, 0.72f));
                vector.diamond(x + 6.2f, y - 5f, 1.8f, color);
            }
            case JUMP -> {
                vector.ellipse(x, y + 4f, 8f, 2.6f, VectorRenderer.multiplyAlpha(color, 0.58f));
                vector.ellipse(x, y + 4f, 4.8f, 1.2f, VectorRenderer.multiplyAlpha(color, 0.82f));
                vector.roundedRect(x - 1f, y - 4f, 2f, 6f, 1f, color);
                vector.triangleGradient(x - 4f, y - 7f, 8f, 5f, color, VectorRenderer.multiplyAlpha(color, 0.68f), VectorRenderer.multiplyAlpha(color, 0.68f));
            }
            case HIT -> {
                vector.diamond(x, y, 3.2f, color);
                vector.diamond(x - 5.5f, y - 5.5f, 1.8f, VectorRenderer.multiplyAlpha(color, 0.74f));
                vector.diamond(x + 5.5f, y - 5.5f, 1.8f, color);
                vector.diamond(x - 5.5f, y + 5.5f, 1.8f, VectorRenderer.multiplyAlpha(color, 0.58f));
                vector.diamond(x + 5.5f, y + 5.5f, 1.8f, VectorRenderer.multiplyAlpha(color, 0.74f));
                vector.circle(x, y - 7f, 1f, VectorRenderer.multiplyAlpha(color, 0.48f));
            }
            case BLOCK -> {
                vector.diamond(x, y - 2f, 7f, VectorRenderer.multiplyAlpha(color, 0.88f));
                vector.triangleGradient(x - 7f, y - 1f, 7f, 8f, VectorRenderer.multiplyAlpha(color, 0.72f), VectorRenderer.multiplyAlpha(color, 0.28f), color);
                vector.triangleGradient(x, y - 1f, 7f, 8f, VectorRenderer.multiplyAlpha(color, 0.72f), color, VectorRenderer.multiplyAlpha(color, 0.28f));
                vector.diamond(x, y - 2f, 2f, VectorRenderer.multiplyAlpha(0xFFFFFFFF, 0.62f));
            }
            case GROUND -> {
                vector.roundedRect(x - 2.3f, y - 2.3f, 4.6f, 4.6f, 1.1f, color);
                vector.roundedRect(x - 7.5f, y - 2f, 3.4f, 4f, 1f, VectorRenderer.multiplyAlpha(color, 0.70f));
                vector.roundedRect(x + 4.1f, y - 2f, 3.4f, 4f, 1f, VectorRenderer.multiplyAlpha(color, 0.70f));
                vector.roundedRect(x - 1.7f, y - 7f, 3.4f, 3.4f, 1f, VectorRenderer.multiplyAlpha(color, 0.70f));
                vector.roundedRect(x - 1.7f, y + 3.6f, 3.4f, 3.4f, 1f, VectorRenderer.multiplyAlpha(color, 0.70f));
            }
            case GHOST -> {
                vector.circle(x + 3f, y - 3.2f, 3f, VectorRenderer.multiplyAlpha(color, 0.28f));
                vector.roundedGradientRect(x - 0.8f, y - 0.5f, 8f, 7f, 3f, VectorRenderer.multiplyAlpha(color, 0.28f), VectorRenderer.multiplyAlpha(color, 0.18f), VectorRenderer.multiplyAlpha(color, 0.04f), VectorRenderer.multiplyAlpha(color, 0.12f));
                vector.circle(x - 2f, y - 4.8f, 3.2f, color);
                vector.roundedGradientRect(x - 6.2f, y - 1.5f, 8.4f, 8f, 3.5f, color, VectorRenderer.multiplyAlpha(color, 0.82f), VectorRenderer.multiplyAlpha(color, 0.22f), VectorRenderer.multiplyAlpha(color, 0.48f));
            }
            case ITEM -> {
                vector.roundedGradientRect(x - 2.5f, y - 7f, 5f, 11f, 2f, color, VectorRenderer.multiplyAlpha(color, 0.70f), VectorRenderer.multiplyAlpha(color, 0.42f), color);
                vector.diamond(x, y - 7f, 2.5f, color);
                vector.roundedRect(x - 6f, y + 3f, 12f, 2.2f, 1.1f, VectorRenderer.multiplyAlpha(color, 0.72f));
                vector.roundedRect(x - 1.5f, y + 4.5f, 3f, 4f, 1.2f, color);
            }
        }
    }

    /**
     * Builds a new list of rows for one module each time its page opens. Every row's getter and
     * setter lambdas read and write a field of the shared settings, so a change takes effect at
     * once. The number ranges given here are enforced by SettingItem.set. List order sets the
     * layout, with the first half filling the left column.
     */
    private List<SettingItem> settingsFor(ModuleKind module) {
        List<SettingItem> items = new ArrayList<>(10);
        switch (module) {
            case TARGET -> {
                // Each module's page starts with an "Enabled" toggle that writes the same flag the
                // card's left-click flips.
                items.add(SettingItem.toggle("Enabled", () -> settings.target.enabled, value -> settings.target.enabled = value));
                items.add(SettingItem.scope(() -> settings.target.playersOnly, value -> settings.target.playersOnly = value));
                // Style sliders store Math.round of the dragged value, so the knob snaps to whole
                // steps. For example, dragging to 2.6 stores 3, and targetStyle labels it
                // "Minimal".
                items.add(SettingItem.number("Crosshair", 0, 4, () -> settings.target.style, value -> settings.target.style = Math.round(value), VisualsScreen::targetStyle));
                items.add(SettingItem.number("Duration", 0.5, 5, () -> settings.target.duration, value -> settings.target.duration = (float) value, value -> oneDecimal(value) + " s"));
                items.add(SettingItem.number("Scale", 0.6, 1.8, () -> settings.target.size, value -> settings.target.size = (float) value, VisualsScreen::multiplier));
                items.add(SettingItem.number("Spin speed", 30, 360, () -> settings.target.spinSpeed, value -> settings.target.spinSpeed = (float) value, VisualsScreen::degrees));
                items.add(SettingItem.number("Pulse", 0, 0.45, () -> settings.target.pulse, value -> settings.target.pulse = (float) value, VisualsScreen::percent));
                items.add(SettingItem.number("Thickness", 0.6, 3, () -> settings.target.thickness, value -> settings.target.thickness = (float) value, VisualsScreen::oneDecimal));
                items.add(SettingItem.number("Glow", 0, 1, () -> settings.target.glow, value -> settings.target.glow = (float) value, VisualsScreen::percent));
                items.add(SettingItem.number("Opacity", 0.2, 1, () -> settings.target.opacity, value -> settings.target.opacity = (float) value, VisualsScreen::percent));
                items.add(SettingItem.hue("Primary color", () -> settings.target.primaryHue, value -> settings.target.primaryHue = (float) value));
                items.add(SettingItem.hue("Secondary color", () -> settings.target.secondaryHue, value -> settings.target.secondaryHue = (float) value));
            }
            case HEALTH -> {
                items.add(SettingItem.toggle("Enabled", () -> settings.healthHud.enabled, value -> settings.healthHud.enabled = value));
                items.add(SettingItem.scope(() -> settings.healthHud.playersOnly, value -> settings.healthHud.playersOnly = value));
                items.add(SettingItem.number("Display time", 0.5, 5, () -> settings.healthHud.duration, value -> settings.healthHud.duration = (float) value, value -> oneDecimal(value) + " s"));
                items.add(SettingItem.toggle("Show distance", () -> settings.healthHud.showDistance, value -> settings.healthHud.showDistance = value));
                items.add(SettingItem.toggle("Show max health", () -> settings.healthHud.showMaximum, value -> settings.healthHud.showMaximum = value));
                items.add(SettingItem.number("Scale", 0.7, 1.5, () -> settings.healthHud.scale, value -> settings.healthHud.scale = (float) value, VisualsScreen::multiplier));
                items.add(SettingItem.number("Width", 96, 180, () -> settings.healthHud.width, value -> settings.healthHud.width = (float) value, value -> Math.round(value) + " px"));
                items.add(SettingItem.number("Opacity", 0.25, 1, () -> settings.healthHud.opacity, value -> settings.healthHud.opacity = (float) value, VisualsScreen::percent));
                items.add(SettingItem.hue("Primary color", () -> settings.healthHud.primaryHue, value -> settings.healthHud.primaryHue = (float) value));
                items.add(SettingItem.hue("Secondary color", () -> settings.healthHud.secondaryHue, value -> settings.healthHud.secondaryHue = (float) value));
            }
            case OUTLINES -> {
                items.add(SettingItem.toggle("Enabled", () -> settings.outlines.enabled, value -> settings.outlines.enabled = value));
                items.add(SettingItem.scope(() -> settings.outlines.playersOnly, value -> settings.outlines.playersOnly = value));
                items.add(SettingItem.toggle("Work on self", () -> settings.outlines.includeSelf, value -> settings.outlines.includeSelf = value));
                items.add(SettingItem.toggle("Target only", () -> settings.outlines.targetOnly, value -> settings.outlines.targetOnly = value));
                items.add(SettingItem.number("Max distance", 8, 96, () -> settings.outlines.maxDistance, value -> settings.outlines.maxDistance = (float) value, value -> Math.round(value) + " m"));
                items.add(SettingItem.toggle("Distance fade", () -> settings.outlines.distanceFade, value -> settings.outlines.distanceFade = value));
                items.add(SettingItem.number("Fade begins", 2, 80, () -> settings.outlines.fadeStartDistance, value -> settings.outlines.fadeStartDistance = (float) value, value -> Math.round(value) + " m"));
                items.add(SettingItem.number("Animation speed", 0.05, 2, () -> settings.outlines.animationSpeed, value -> settings.outlines.animationSpeed = (float) value, VisualsScreen::multiplier));
                items.add(SettingItem.toggle("Clean soft glow", () -> settings.outlines.cleanGlow, value -> settings.outlines.cleanGlow = value));
                items.add(SettingItem.number("Glow amount", 0.35, 2, () -> settings.outlines.glowStrength, value -> settings.outlines.glowStrength = (float) value, VisualsScreen::multiplier));
                items.add(SettingItem.hue("Primary color", () -> settings.outlines.primaryHue, value -> settings.outlines.primaryHue = (float) value));
                items.add(SettingItem.hue("Secondary color", () -> settings.outlines.secondaryHue, value -> settings.outlines.secondaryHue = (float) value));
            }
            case FOG -> {
                items.add(SettingItem.toggle("Enabled", () -> settings.fog.enabled, value -> settings.fog.enabled = value));
                items.add(SettingItem.number("Fog start", 0, 32, () -> settings.fog.startDistance, value -> settings.fog.startDistance = (float) value, value -> Math.round(value) + " m"));
                items.add(SettingItem.number("Fog end", 12, 128, () -> settings.fog.endDistance, value -> settings.fog.endDistance = (float) value, value -> Math.round(value) + " m"));
                items.add(SettingItem.number("Density", 0.05, 1, () -> settings.fog.density, value -> settings.fog.density = (float) value, VisualsScreen::percent));
                items.add(SettingItem.number("Gradient speed", 0.05, 2, () -> settings.fog.gradientSpeed, value -> settings.fog.gradientSpeed = (float) value, VisualsScreen::multiplier));
                items.add(SettingItem.toggle("Particles", () -> settings.fog.particles, value -> settings.fog.particles = value));
                items.add(SettingItem.number("Particle amount", 0, 1, () -> settings.fog.particleAmount, value -> settings.fog.particleAmount = (float) value, VisualsScreen::percent));
                items.add(SettingItem.number("Particle size", 0.4, 2.5, () -> settings.fog.particleSize, value -> settings.fog.particleSize = (float) value, VisualsScreen::multiplier));
                items.add(SettingItem.hue("Near color", () -> settings.fog.primaryHue, value -> settings.fog.primaryHue = (float) value));
                items.add(SettingItem.hue("Far color", () -> settings.fog.secondaryHue, value -> settings.fog.secondaryHue = (float) value));
            }
            case HATS -> {
                items.add(SettingItem.toggle("Enabled", () -> settings.hats.enabled, value -> settings.hats.enabled = value));
                items.add(SettingItem.scope(() -> settings.hats.playersOnly, value -> settings.hats.playersOnly = value));
                items.add(SettingItem.toggle("Work on self", () -> settings.hats.includeSelf, value -> settings.hats.includeSelf = value));
                // These three rows are checkbox rows that can each be on or off independently,
                // drawn as boxes instead of switches.
                items.add(SettingItem.listToggle("Chinese hat", () -> settings.hats.chineseHat, value -> settings.hats.chineseHat = value));
                items.add(SettingItem.listToggle("Volumetric halo", () -> settings.hats.halo, value -> settings.hats.halo = value));
                items.add(SettingItem.listToggle("Sculpted wings", () -> settings.hats.wings, value -> settings.hats.wings = value));
                items.add(SettingItem.number("Scale", 0.5, 1.8, () -> settings.hats.size, value -> settings.hats.size = (float) value, VisualsScreen::multiplier));
                items.add(SettingItem.number("Height offset", 0, 0.8, () -> settings.hats.heightOffset, value -> settings.hats.heightOffset = (float) value, VisualsScreen::oneDecimal));
                items.add(SettingItem.number("Max distance", 12, 96, () -> settings.hats.maxDistance, value -> settings.hats.maxDistance = (float) value, value -> Math.round(value) + " m"));
                items.add(SettingItem.number("Shimmer speed", -90, 90, () -> settings.hats.spinSpeed, value -> settings.hats.spinSpeed = (float) value, VisualsScreen::degrees));
                items.add(SettingItem.number("Glow", 0, 1, () -> settings.hats.glow, value -> settings.hats.glow = (float) value, VisualsScreen::percent));
                items.add(SettingItem.number("Opacity", 0.2, 1, () -> settings.hats.opacity, value -> settings.hats.opacity = (float) value, VisualsScreen::percent));
                items.add(SettingItem.hue("Primary color", () -> settings.hats.primaryHue, value -> settings.hats.primaryHue = (float) value));
                items.add(SettingItem.hue("Secondary color", () -> settings.hats.secondaryHue, value -> settings.hats.secondaryHue = (float) value));
            }
            case TRAILS -> {
                items.add(SettingItem.toggle("Enabled", () -> settings.trails.enabled, value -> settings.trails.enabled = value));
                items.add(SettingItem.scope(() -> settings.trails.playersOnly, value -> settings.trails.playersOnly = value));
                items.add(SettingItem.toggle("Work on self", () -> settings.trails.includeSelf, value -> settings.trails.includeSelf = value));
                items.add(SettingItem.number("Style", 0, 3, () -> settings.trails.style, value -> settings.trails.style = Math.round(value), VisualsScreen::trailStyle));
                items.add(SettingItem.number("Lifetime", 0.25, 3, () -> settings.trails.lifetime, value -> settings.trails.lifetime = (float) value, value -> oneDecimal(value) + " s"));
                items.add(SettingItem.number("Width", 0.04, 0.5, () -> settings.trails.width, value -> settings.trails.width = (float) value, VisualsScreen::oneDecimal));
                items.add(SettingItem.number("Height", 0.12, 2.4, () -> settings.trails.height, value -> settings.trails.height = (float) value, value -> oneDecimal(value) + " m"));
                items.add(SettingItem.number("Point spacing", 0.03, 0.5, () -> settings.trails.minStep, value -> settings.trails.minStep = (float) value, VisualsScreen::oneDecimal));
                items.add(SettingItem.number("Max distance", 8, 96, () -> settings.trails.maxDistance, value -> settings.trails.maxDistance = (float) value, value -> Math.round(value) + " m"));
                items.add(SettingItem.number("Glow", 0, 1, () -> settings.trails.glow, value -> settings.trails.glow = (float) value, VisualsScreen::percent));
                items.add(SettingItem.hue("Head color", () -> settings.trails.primaryHue, value -> settings.trails.primaryHue = (float) value));
                items.add(SettingItem.hue("Tail color", () -> settings.trails.secondaryHue, value -> settings.trails.secondaryHue = (float) value));
            }
            case JUMP -> {
                items.add(SettingItem.toggle("Enabled", () -> settings.jumpParticles.enabled, value -> settings.jumpParticles.enabled = value));
                items.add(SettingItem.number("Style", 0, 3, () -> settings.jumpParticles.style, value -> settings.jumpParticles.style = Math.round(value), VisualsScreen::jumpStyle));
                items.add(SettingItem.number("Wave radius", 1, 8, () -> settings.jumpParticles.radius, value -> settings.jumpParticles.radius = (float) value, value -> oneDecimal(value) + " m"));
                items.add(SettingItem.number("Lifetime", 0.3, 2, () -> settings.jumpParticles.lifetime, value -> settings.jumpParticles.lifetime = (float) value, value -> oneDecimal(value) + " s"));
                items.add(SettingItem.number("Ring width", 0.025, 0.2, () -> settings.jumpParticles.ringWidth, value -> settings.jumpParticles.ringWidth = (float) value, VisualsScreen::oneDecimal));
                items.add(SettingItem.number("Particle amount", 0, 1, () -> settings.jumpParticles.amount, value -> settings.jumpParticles.amount = (float) value, VisualsScreen::percent));
                items.add(SettingItem.number("Particle size", 0.03, 0.2, () -> settings.jumpParticles.size, value -> settings.jumpParticles.size = (float) value, VisualsScreen::oneDecimal));
                items.add(SettingItem.number("Particle lift", 0, 1.5, () -> settings.jumpParticles.lift, value -> settings.jumpParticles.lift = (float) value, VisualsScreen::oneDecimal));
                items.add(SettingItem.number("Glow", 0, 1, () -> settings.jumpParticles.glow, value -> settings.jumpParticles.glow = (float) value, VisualsScreen::percent));
                items.add(SettingItem.hue("Primary color", () -> settings.jumpParticles.primaryHue, value -> settings.jumpParticles.primaryHue = (float) value));
                items.add(SettingItem.hue("Secondary color", () -> settings.jumpParticles.secondaryHue, value -> settings.jumpParticles.secondaryHue = (float) value));
            }
            case HIT -> {
                items.add(SettingItem.toggle("Enabled", () -> settings.hitParticles.enabled, value -> settings.hitParticles.enabled = value));
                items.add(SettingItem.scope(() -> settings.hitParticles.playersOnly, value -> settings.hitParticles.playersOnly = value));
                items.add(SettingItem.number("Style", 0, 3, () -> settings.hitParticles.style, value -> settings.hitParticles.style = Math.round(value), VisualsScreen::hitStyle));
                items.add(SettingItem.number("Particle amount", 0, 1, () -> settings.hitParticles.amount, value -> settings.hitParticles.amount = (float) value, VisualsScreen::percent));
                items.add(SettingItem.number("Lifetime", 0.2, 2, () -> settings.hitParticles.lifetime, value -> settings.hitParticles.lifetime = (float) value, value -> oneDecimal(value) + " s"));
                items.add(SettingItem.number("Spread", 0.15, 2, () -> settings.hitParticles.spread, value -> settings.hitParticles.spread = (float) value, VisualsScreen::multiplier));
                items.add(SettingItem.number("Particle size", 0.03, 0.22, () -> settings.hitParticles.size, value -> settings.hitParticles.size = (float) value, VisualsScreen::oneDecimal));
                items.add(SettingItem.number("Gravity", 0, 1.5, () -> settings.hitParticles.gravity, value -> settings.hitParticles.gravity = (float) value, VisualsScreen::oneDecimal));
                items.add(SettingItem.number("Glow", 0, 1, () -> settings.hitParticles.glow, value -> settings.hitParticles.glow = (float) value, VisualsScreen::percent));
                items.add(SettingItem.hue("Primary color", () -> settings.hitParticles.primaryHue, value -> settings.hitParticles.primaryHue = (float) value));
                items.add(SettingItem.hue("Secondary color", () -> settings.hitParticles.secondaryHue, value -> settings.hitParticles.secondaryHue = (float) value));
            }
            case BLOCK -> {
                items.add(SettingItem.toggle("Enabled", () -> settings.blockOutline.enabled, value -> settings.blockOutline.enabled = value));
                items.add(SettingItem.number("Line width", 0.008, 0.08, () -> settings.blockOutline.thickness, value -> settings.blockOutline.thickness = (float) value, VisualsScreen::twoDecimals));
                items.add(SettingItem.number("Edge offset", 0, 0.03, () -> settings.blockOutline.inflate, value -> settings.blockOutline.inflate = (float) value, VisualsScreen::twoDecimals));
                items.add(SettingItem.number("Flow speed", 0, 2, () -> settings.blockOutline.animationSpeed, value -> settings.blockOutline.animationSpeed = (float) value, VisualsScreen::multiplier));
                items.add(SettingItem.number("Pulse", 0, 0.5, () -> settings.blockOutline.pulse, value -> settings.blockOutline.pulse = (float) value, VisualsScreen::percent));
                items.add(SettingItem.number("Outline opacity", 0.05, 1, () -> settings.blockOutline.lineOpacity, value -> settings.blockOutline.lineOpacity = (float) value, VisualsScreen::percent));
                items.add(SettingItem.number("Glass fill", 0, 0.35, () -> settings.blockOutline.fillOpacity, value -> settings.blockOutline.fillOpacity = (float) value, VisualsScreen::percent));
                items.add(SettingItem.number("Glow", 0, 1, () -> settings.blockOutline.glow, value -> settings.blockOutline.glow = (float) value, VisualsScreen::percent));
                items.add(SettingItem.hue("Primary color", () -> settings.blockOutline.primaryHue, value -> settings.blockOutline.primaryHue = (float) value));
                items.add(SettingItem.hue("Secondary color", () -> settings.blockOutline.secondaryHue, value -> settings.blockOutline.secondaryHue = (float) value));
            }
            case GROUND -> {
                items.add(SettingItem.toggle("Enabled", () -> settings.groundPulse.enabled, value -> settings.groundPulse.enabled = value));
                items.add(SettingItem.toggle("Ambient random", () -> settings.groundPulse.randomMode, value -> settings.groundPulse.randomMode = value));
                items.add(SettingItem.scope(() -> settings.groundPulse.playersOnly, value -> settings.groundPulse.playersOnly = value));
                items.add(SettingItem.toggle("Work on self", () -> settings.groundPulse.workOnSelf, value -> settings.groundPulse.workOnSelf = value));
                items.add(SettingItem.number("Random interval", 1, 10, () -> settings.groundPulse.interval, value -> settings.groundPulse.interval = (float) value, value -> oneDecimal(value) + " s"));
                items.add(SettingItem.number("Wave speed", 0.25, 3, () -> settings.groundPulse.speed, value -> settings.groundPulse.speed = (float) value, VisualsScreen::multiplier));
                items.add(SettingItem.number("Radius", 1, 10, () -> settings.groundPulse.radius, value -> settings.groundPulse.radius = (float) value, value -> oneDecimal(value) + " m"));
                items.add(SettingItem.number("Lifetime", 0.35, 3, () -> settings.groundPulse.lifetime, value -> settings.groundPulse.lifetime = (float) value, value -> oneDecimal(value) + " s"));
                // Rings stores the raw float from the slider, while its formatter rounds the
                // number it shows. For example, 3.4 is stored and shown as "3".
                items.add(SettingItem.number("Rings", 1, 6, () -> settings.groundPulse.ringCount, value -> settings.groundPulse.ringCount = (float) value, value -> Integer.toString((int) Math.round(value))));
                items.add(SettingItem.number("Line width", 0.02, 0.18, () -> settings.groundPulse.thickness, value -> settings.groundPulse.thickness = (float) value, VisualsScreen::twoDecimals));
                items.add(SettingItem.number("Glow", 0, 1, () -> settings.groundPulse.glow, value -> settings.groundPulse.glow = (float) value, VisualsScreen::percent));
                items.add(SettingItem.number("Opacity", 0.05, 1, () -> settings.groundPulse.opacity, value -> settings.groundPulse.opacity = (float) value, VisualsScreen::percent));
                items.add(SettingItem.hue("Primary color", () -> settings.groundPulse.primaryHue, value -> settings.groundPulse.primaryHue = (float) value));
                items.add(SettingItem.hue("Secondary color", () -> settings.groundPulse.secondaryHue, value -> settings.groundPulse.secondaryHue = (float) value));
            }
            case GHOST -> {
                items.add(SettingItem.toggle("Enabled", () -> settings.ghostPlayer.enabled, value -> settings.ghostPlayer.enabled = value));
                items.add(SettingItem.toggle("Ambient random", () -> settings.ghostPlayer.randomMode, value -> settings.ghostPlayer.randomMode = value));
                items.add(SettingItem.toggle("Work on self", () -> settings.ghostPlayer.randomSelf, value -> settings.ghostPlayer.randomSelf = value));
                items.add(SettingItem.number("Random interval", 1, 10, () -> settings.ghostPlayer.interval, value -> settings.ghostPlayer.interval = (float) value, value -> oneDecimal(value) + " s"));
                items.add(SettingItem.number("Lifetime", 0.3, 3, () -> settings.ghostPlayer.lifetime, value -> settings.ghostPlayer.lifetime = (float) value, value -> oneDecimal(value) + " s"));
                items.add(SettingItem.number("Scale", 0.85, 1.25, () -> settings.ghostPlayer.scale, value -> settings.ghostPlayer.scale = (float) value, VisualsScreen::multiplier));
                items.add(SettingItem.number("Float upward", 0, 1.2, () -> settings.ghostPlayer.rise, value -> settings.ghostPlayer.rise = (float) value, VisualsScreen::oneDecimal));
                items.add(SettingItem.number("Glow", 0, 1, () -> settings.ghostPlayer.glow, value -> settings.ghostPlayer.glow = (float) value, VisualsScreen::percent));
                items.add(SettingItem.number("Opacity", 0.15, 1, () -> settings.ghostPlayer.opacity, value -> settings.ghostPlayer.opacity = (float) value, VisualsScreen::percent));
                items.add(SettingItem.hue("Primary color", () -> settings.ghostPlayer.primaryHue, value -> settings.ghostPlayer.primaryHue = (float) value));
                items.add(SettingItem.hue("Secondary color", () -> settings.ghostPlayer.secondaryHue, value -> settings.ghostPlayer.secondaryHue = (float) value));
            }
            case ITEM -> {
                items.add(SettingItem.toggle("Enabled", () -> settings.itemChange.enabled, value -> settings.itemChange.enabled = value));
                items.add(SettingItem.number("Position X", -0.8, 0.8, () -> settings.itemChange.translateX, value -> settings.itemChange.translateX = (float) value, VisualsScreen::oneDecimal));
                items.add(SettingItem.number("Position Y", -0.8, 0.8, () -> settings.itemChange.translateY, value -> settings.itemChange.translateY = (float) value, VisualsScreen::oneDecimal));
                items.add(SettingItem.number("Position Z", -0.8, 0.8, () -> settings.itemChange.translateZ, value -> settings.itemChange.translateZ = (float) value, VisualsScreen::oneDecimal));
                items.add(SettingItem.number("Pitch", -90, 90, () -> settings.itemChange.rotateX, value -> settings.itemChange.rotateX = (float) value, VisualsScreen::degrees));
                items.add(SettingItem.number("Yaw", -90, 90, () -> settings.itemChange.rotateY, value -> settings.itemChange.rotateY = (float) value, VisualsScreen::degrees));
                items.add(SettingItem.number("Roll", -90, 90, () -> settings.itemChange.rotateZ, value -> settings.itemChange.rotateZ = (float) value, VisualsScreen::degrees));
                items.add(SettingItem.number("Item scale", 0.45, 1.65, () -> settings.itemChange.scale, value -> settings.itemChange.scale = (float) value, VisualsScreen::multiplier));
                items.add(SettingItem.number("Animation speed", 0, 4, () -> settings.itemChange.animationSpeed, value -> settings.itemChange.animationSpeed = (float) value, VisualsScreen::multiplier));
                items.add(SettingItem.number("Animation amount", 0, 0.5, () -> settings.itemChange.animationAmount, value -> settings.itemChange.animationAmount = (float) value, VisualsScreen::percent));
            }
        }
        return items;
    }

    /**
     * Computes the panel and card rectangles for one frame in virtual units. The panel is at most
     * 470 by 320, and is narrowed to fit the screen minus 16 on each axis. For example, a virtual
     * width of 400 gives a 384-wide panel.
     */
    private Layout createLayout(float visibility, float virtualWidth, float virtualHeight) {
        float panelWidth = Math.min(470f, virtualWidth - 16f);
        float panelHeight = Math.min(320f, virtualHeight - 16f);
        panelWidth = Math.max(Math.min(330f, virtualWidth - 16f), panelWidth);
        panelHeight = Math.max(Math.min(200f, virtualHeight - 16f), panelHeight);
        float centeredX = (virtualWidth - panelWidth) * 0.5f;
        float centeredY = (virtualHeight - panelHeight) * 0.5f;
        // The panel starts centred, then the spring's current offset is added and the result is
        // clamped to the screen. On y, (1 - visibility) * 8 makes the panel rise 8 units into
        // place as it opens.
        float panelX = clampPanelCoordinate(centeredX + panelOffsetX, panelWidth, virtualWidth);
        float panelY = clampPanelCoordinate(
                centeredY + panelOffsetY + (1f - visibility) * 8f,
                panelHeight,
                virtualHeight
        );

        float padding = 13f;
        float gap = 8f;
        float gridY = panelY + 68f;
        // Three card columns share the panel width minus two 13-unit paddings and two 8-unit gaps.
        // For a 470-wide panel each card is (470 - 26 - 16) / 3 = 142.67 wide.
        float cardWidth = (panelWidth - padding * 2f - gap * 2f) / 3f;
        // Row count is MODULES.size() / 3 rounded up, which is 4 for 12 modules.
        int rowCount = (MODULES.size() + 2) / 3;
        // Card height shares what is left after the 68-unit header, the 27-unit footer and the
        // gaps between rows. For a 320-high panel with 4 rows that is (320 - 68 - 27 - 24) / 4 =
        // 50.25.
        float cardHeight = (panelHeight - 68f - 27f - gap * (rowCount - 1)) / rowCount;
        Rect[] cards = new Rect[MODULES.size()];
        for (int index = 0; index < MODULES.size(); index++) {
            int column = index % 3;
            int row = index / 3;
            cards[index] = new Rect(
                    panelX + padding + column * (cardWidth + gap),
                    gridY + row * (cardHeight + gap),
                    cardWidth,
                    cardHeight
            );
        }

        Rect panel = new Rect(panelX, panelY, panelWidth, panelHeight);
        // The drag handle is the panel's top 48-unit strip.
        return new Layout(panel, new Rect(panelX, panelY, panelWidth, 48f), cards);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // During the close fade no panel control reacts.
        if (closing) return super.mouseClicked(event, doubleClick);
        float mouseX = (float) event.x() / UI_SCALE;
        float mouseY = (float) event.y() / UI_SCALE;
        // The colour swatches are checked first, so they work on both the overview and settings
        // pages.
        ColorSlot clickedColor = primaryColorButton != null && primaryColorButton.contains(mouseX, mouseY)
                ? ColorSlot.PRIMARY
                : secondaryColorButton != null && secondaryColorButton.contains(mouseX, mouseY) ? ColorSlot.SECONDARY : null;
        if (clickedColor != null) {
            // A right-click on a swatch opens a one-row page for that slot's hue. The lambdas
            // capture clickedColor, so the row keeps editing the slot that was clicked. The setter
            // goes through setGlobalHue, and the value is saved when the slider is released.
            if (event.button() == 1) {
                selectedModule = null;
                selectedColor = clickedColor;
                visibleSettings = List.of(SettingItem.hue(
                        "Custom hue",
                        () -> clickedColor == ColorSlot.PRIMARY ? settings.colors.primaryHue : settings.colors.secondaryHue,
                        value -> settings.setGlobalHue(clickedColor == ColorSlot.PRIMARY, (float) value)
                ));
                return true;
            }
            // A left-click on a swatch cycles the palette and saves at once.
            if (event.button() == 0) {
                settings.cyclePalette();
                settings.save();
                return true;
            }
        }
        if (isOverview()) {
            // The menu-key button only arms key capture; keyPressed does the rebinding.
            if (event.button() == 0 && keybindButton != null && keybindButton.contains(mouseX, mouseY)) {
                waitingForKey = true;
                return true;
            }
            if (event.button() == 0 && hudEditorButton != null && hudEditorButton.contains(mouseX, mouseY)) {
                // Opens the HUD position editor and passes this screen to it.
                minecraft.gui.setScreen(new HudPositionScreen(this));
                return true;
            }
            for (ModuleKind module : MODULES) {
                ModuleAnimation animation = animations.get(module);
                if (animation.hitbox != null && animation.hitbox.contains(mouseX, mouseY)) {
                    // Right-click opens the module's settings page, and left-click flips its
                    // enabled flag and saves. Other buttons fall through to the later checks.
                    if (event.button() == 1) {
                        selectedModule = module;
                        visibleSettings = settingsFor(module);
                        return true;
                    }
                    if (event.button() == 0) {
                        module.setEnabled(settings, !module.enabled(settings));
                        settings.save();
                        return true;
                    }
                }
            }
        } else if (event.button() == 0) {
            // Back clears both selections and any slider drag, which returns to the overview.
            // visibleSettings is left in place but is no longer used.
            if (backButton != null && backButton.contains(mouseX, mouseY)) {
                selectedModule = null;
                selectedColor = null;
                draggedSetting = null;
                return true;
            }
            for (SettingItem setting : visibleSettings) {
                if (setting.hitbox == null || !setting.hitbox.contains(mouseX, mouseY)) continue;
                // A click runs an action row's handler, or flips a toggle and saves. On a slider
                // it starts a drag and sets the value from the click position straight away, so a
                // single click also sets the value, and the save waits for release.
                if (setting.action) {
                    setting.activate();
                } else if (setting.toggle) {
                    setting.set(setting.value() > 0.5 ? 0.0 : 1.0);
                    settings.save();
                } else {
                    draggedSetting = setting;
                    applySlider(setting, mouseX);
                }
                return true;
            }
        }
        // The drag strip is tested last, so controls inside it win: the swatches, the HUD editor
        // button and the overlapping part of Back. It uses the last frame's layout, matching what
        // the user sees.
        if (event.button() == 0 && lastLayout != null && lastLayout.dragHandle().contains(mouseX, mouseY)) {
            draggingPanel = true;
            dragGrabX = mouseX - lastLayout.panel().x();
            dragGrabY = mouseY - lastLayout.panel().y();
            return true;
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double deltaX, double deltaY) {
        // Slider drags use only the horizontal mouse position.
        float mouseX = (float) event.x() / UI_SCALE;
        if (draggedSetting != null && event.button() == 0) {
            applySlider(draggedSetting, mouseX);
            return true;
        }
        if (draggingPanel && event.button() == 0 && lastLayout != null) {
            float mouseY = (float) event.y() / UI_SCALE;
            Rect panel = lastLayout.panel();
            float virtualWidth = virtualWidth();
            float virtualHeight = virtualHeight();
            // The new top-left corner is the cursor minus the grab offset, clamped to the screen
            // margins.
            float clampedX = clampPanelCoordinate(mouseX - dragGrabX, panel.width(), virtualWidth);
            float clampedY = clampPanelCoordinate(mouseY - dragGrabY, panel.height(), virtualHeight);
            // The clamped corner is turned back into an offset from the centred position, because
            // createLayout works from offsets. For example, a virtual width of 600 and a panel 470
            // wide centres at 65, so a corner at 100 is an offset of 35. The spring then carries
            // the panel there over later frames.
            targetPanelOffsetX = clampedX - (virtualWidth - panel.width()) * 0.5f;
            targetPanelOffsetY = clampedY - (virtualHeight - panel.height()) * 0.5f;
            savedPanelOffsetX = targetPanelOffsetX;
            savedPanelOffsetY = targetPanelOffsetY;
            return true;
        }
        return super.mouseDragged(event, deltaX, deltaY);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // Releasing the left button ends both kinds of drag. Only a slider drag triggers a save,
        // because panel offsets are kept only in the static fields.
        if (event.button() == 0 && (draggedSetting != null || draggingPanel)) {
            if (draggedSetting != null) {
                settings.save();
            }
            draggedSetting = null;
            draggingPanel = false;
            return true;
        }
        return super.mouseReleased(event);
    }

    /**
     * Maps the mouse x within the row to the setting's range. For example, with a row starting at
     * 100 and 200 wide, x = 150 gives 0.25, which on the 0.6 to 1.8 Scale slider stores 0.9.
     * Positions past either end clamp to the limits.
     */
    private void applySlider(SettingItem setting, float mouseX) {
        if (setting.hitbox == null) return;
        double fraction = clamp01((mouseX - setting.hitbox.x()) / setting.hitbox.width());
        setting.set(setting.minimum + fraction * (setting.maximum - setting.minimum));
    }

    /**
     * While waiting for a key, every key press is consumed: Escape cancels, and any other key
     * becomes the new menu key. This check runs before the menu-key check, so pressing the current
     * menu key rebinds it instead of closing the screen.
     */
    @Override
    public boolean keyPressed(KeyEvent event) {
        if (waitingForKey) {
            if (event.key() == GLFW.GLFW_KEY_ESCAPE) {
                waitingForKey = false;
                return true;
            }
            ModernVisualsClient.setOpenGuiKey(event);
            waitingForKey = false;
            return true;
        }
        // While no key is being captured, the menu key closes the screen through the animated
        // onClose.
        if (ModernVisualsClient.matchesOpenGui(event)) {
            onClose();
            return true;
        }
        // On a settings page, Escape returns to the overview instead of reaching
        // super.keyPressed; in the overview it falls through.
        if (event.key() == GLFW.GLFW_KEY_ESCAPE && !isOverview()) {
            selectedModule = null;
            selectedColor = null;
            draggedSetting = null;
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public void onClose() {
        // A second call is ignored, so the fade is not restarted and settings are not saved twice.
        if (closing) return;
        // Drags and key capture are cancelled so that input during the fade does nothing.
        draggingPanel = false;
        draggedSetting = null;
        waitingForKey = false;
        settings.save();
        closing = true;
        // The screen stays open for the 170 ms fade; tick removes it.
        closeStartedAt = System.nanoTime();
    }

    @Override
    public void tick() {
        // Removes the screen once 170 ms have passed since onClose, the same length as the close
        // curve in visibilityAt. Ticks are spaced apart, so removal can come a little after the
        // fade reaches 0.
        if (closing && System.nanoTime() - closeStartedAt >= 170_000_000L) {
            minecraft.gui.setScreen(null);
        }
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running behind this screen.
        return false;
    }

    /**
     * Counts enabled modules for the header chip. It reads settings each time it is called, so the
     * chip follows any change at once.
     */
    private int activeCount() {
        int count = 0;
        for (ModuleKind module : MODULES) {
            if (module.enabled(settings)) count++;
        }
        return count;
    }

    private boolean isOverview() {
        return selectedModule == null && selectedColor == null;
    }

    /**
     * Opening ramps visibility linearly over 220 ms, so after 110 ms it is 0.5. Closing follows 1
     * - p² over 170 ms, so after 85 ms p = 0.5 and visibility is 0.75, which keeps the fade slow
     * at first and fast at the end.
     */
    private float visibilityAt(long now) {
        if (closing) {
            float progress = clamp01((now - closeStartedAt) / 170_000_000f);
            return 1f - progress * progress;
        }
        return clamp01((now - openedAt) / 220_000_000f);
    }

    /**
     * Damped spring that moves the panel offset toward its target. The error times the stiffness
     * times dt is added to the velocity, the velocity decays by exp(-damping * dt), and the
     * position moves by the velocity times dt. For example, an error of 100 with dt 0.016 adds
     * 384, decays to about 234 and moves about 3.7 units.
     */
    private void updatePanelMotion(float delta) {
        float stiffness = 240f;
        float damping = 31f;
        panelVelocityX += (targetPanelOffsetX - panelOffsetX) * stiffness * delta;
        panelVelocityY += (targetPanelOffsetY - panelOffsetY) * stiffness * delta;

        float decay = (float) Math.exp(-damping * delta);
        panelVelocityX *= decay;
        panelVelocityY *= decay;
        panelOffsetX += panelVelocityX * delta;
        panelOffsetY += panelVelocityY * delta;

        // Once both the error and the speed fall below 0.001, the axis snaps to its target and
        // stops, so it does not creep forever.
        if (Math.abs(targetPanelOffsetX - panelOffsetX) < 0.001f && Math.abs(panelVelocityX) < 0.001f) {
            panelOffsetX = targetPanelOffsetX;
            panelVelocityX = 0f;
        }
        if (Math.abs(targetPanelOffsetY - panelOffsetY) < 0.001f && Math.abs(panelVelocityY) < 0.001f) {
            panelOffsetY = targetPanelOffsetY;
            panelVelocityY = 0f;
        }
    }

    /**
     * Moves current toward target by a share that depends only on speed times elapsed time, which
     * makes the result independent of frame rate. For example, at speed 12 and dt 0.05 the share
     * is 1 - e^-0.6, about 0.45, of the remaining gap.
     */
    private static float approach(float current, float target, float delta, float speed) {
        return current + (target - current) * (1f - (float) Math.exp(-speed * delta));
    }

    /**
     * Ease-out curve that rises quickly and then levels off: 0.5 maps to 0.875 and 1 maps to 1.
     */
    private static float easeOutCubic(float value) {
        float inverse = 1f - value;
        return 1f - inverse * inverse * inverse;
    }

    private static float clamp01(float value) {
        return Math.max(0f, Math.min(1f, value));
    }

    /**
     * Keeps one axis of the panel at least SCREEN_MARGIN from both screen edges. When the panel is
     * too large for that, it is centred instead and the dragged offset is ignored. For example, a
     * 600 screen and a 470 panel allow corners from 8 to 122.
     */
    private static float clampPanelCoordinate(float coordinate, float panelSize, float screenSize) {
        float maximum = screenSize - panelSize - SCREEN_MARGIN;
        if (maximum < SCREEN_MARGIN) {
            return (screenSize - panelSize) * 0.5f;
        }
        return Math.max(SCREEN_MARGIN, Math.min(maximum, coordinate));
    }

    /**
     * Screen size divided by UI_SCALE gives the size of the drawing space inside the scaled
     * matrix.
     */
    private float virtualWidth() {
        return width / UI_SCALE;
    }

    private float virtualHeight() {
        return height / UI_SCALE;
    }

    private static int fade(int color, float opacity) {
        return VectorRenderer.multiplyAlpha(color, opacity);
    }

    /**
     * Positions are rounded to whole units before drawing, and the colour goes through fade so
     * text fades with the panel.
     */
    private void text(GuiGraphicsExtractor graphics, String value, float x, float y, int color, float opacity) {
        graphics.text(font, value, Math.round(x), Math.round(y), fade(color, opacity), false);
    }

    private void fitText(
            GuiGraphicsExtractor graphics,
            String value,
            float x,
            float y,
            float maximumWidth,
            int color,
            float opacity
    ) {
        // Scale is the available width over the text width, capped at 1. The width has a floor of
        // 1, so an empty string cannot divide by zero. For example, 120 units of text in a 90 gap
        // gives a scale of 0.75.
        float scale = Math.min(1f, maximumWidth / Math.max(1f, font.width(value)));
        // Text that almost fits, at a scale of 0.995 or more, is drawn normally on the rounded
        // grid instead of being scaled.
        if (scale >= 0.995f) {
            text(graphics, value, x, y, color, opacity);
            return;
        }
        graphics.pose().pushMatrix();
        // Translating before scaling keeps the shrunk text anchored at (x, y).
        graphics.pose().translate(x, y);
        graphics.pose().scale(scale, scale);
        graphics.text(font, value, 0, 0, fade(color, opacity), false);
        graphics.pose().popMatrix();
    }

    /**
     * For example, 0.45 gives "45%".
     */
    private static String percent(double value) {
        return Math.round(value * 100.0) + "%";
    }

    /**
     * Locale.ROOT keeps the decimal point a "." whatever the user's locale. For example, 1.5 gives
     * "1.5".
     */
    private static String oneDecimal(double value) {
        return String.format(Locale.ROOT, "%.1f", value);
    }

    /**
     * Used for ranges where one decimal would hide the change. For example, 0.025 shows as "0.03"
     * or "0.02" rather than "0.0", depending on floating-point rounding.
     */
    private static String twoDecimals(double value) {
        return String.format(Locale.ROOT, "%.2f", value);
    }

    /**
     * For example, 1.5 gives "1.5×".
     */
    private static String multiplier(double value) {
        return oneDecimal(value) + "×";
    }

    private static String degrees(double value) {
        return Math.round(value) + "°";
    }

    /**
     * Rounds the stored value and names the style. Any value without its own case, including 0,
     * falls back to the default label.
     */
    private static String targetStyle(double value) {
        return switch ((int) Math.round(value)) {
            case 1 -> "Brackets";
            case 2 -> "Arcane rune";
            case 3 -> "Minimal";
            case 4 -> "Radiant burst";
            default -> "Orbit";
        };
    }

    private static String trailStyle(double value) {
        return switch ((int) Math.round(value)) {
            case 1 -> "Twin ribbon";
            case 2 -> "Spark chain";
            case 3 -> "Helix";
            default -> "Ribbon";
        };
    }

    private static String jumpStyle(double value) {
        return switch ((int) Math.round(value)) {
            case 1 -> "Twin wave";
            case 2 -> "Spiral";
            case 3 -> "Starburst";
            default -> "Ripple";
        };
    }

    private static String hitStyle(double value) {
        return switch ((int) Math.round(value)) {
            case 1 -> "Streaks";
            case 2 -> "Cross flares";
            case 3 -> "Runes";
            default -> "Crystals";
        };
    }

    /**
     * Fixes the order of the card grid (column = index % 3) and of every per-module loop.
     * createLayout sizes the card array from this list, which keeps the card indexes in step with
     * it.
     */
    private static final List<ModuleKind> MODULES = List.of(
            ModuleKind.TARGET,
            ModuleKind.HEALTH,
            ModuleKind.OUTLINES,
            ModuleKind.FOG,
            ModuleKind.HATS,
            ModuleKind.TRAILS,
            ModuleKind.JUMP,
            ModuleKind.HIT,
            ModuleKind.BLOCK,
            ModuleKind.GROUND,
            ModuleKind.GHOST,
            ModuleKind.ITEM
    );

    /**
     * Rectangle in virtual units. contains includes its edges, so a point exactly on the border
     * counts as inside.
     */
    private record Rect(float x, float y, float width, float height) {
        private boolean contains(double pointX, double pointY) {
            return pointX >= x
                    && pointX <= x + width
                    && pointY >= y
                    && pointY <= y + height;
        }
    }

    /**
     * One frame's geometry: the whole panel, the draggable header strip, and one card per entry of
     * MODULES at the same index.
     */
    private record Layout(Rect panel, Rect dragHandle, Rect[] cards) {
    }

    /**
     * Per-module animation state: hover and toggle ease between 0 and 1. hitbox is the last drawn
     * card and stays null until the first overview frame.
     */
    private static final class ModuleAnimation {
        private float hover;
        private float toggle;
        private Rect hitbox;

        private ModuleAnimation(float toggle) {
            this.toggle = toggle;
        }
    }

    /**
     * The modules shown on the overview, each with a card title and a short description. enabled
     * and setEnabled map each constant to the enabled flag of its own group in VisualSettings.
     * enabled is a switch expression, so it fails to compile if a new constant has no case.
     */
    private enum ModuleKind {
        TARGET("Target indicator", "Hit marker"),
        HEALTH("Target health", "Health panel"),
        OUTLINES("Entity outlines", "Entity glow"),
        FOG("Custom fog", "Atmosphere"),
        HATS("Player customization", "Hats, halos, wings"),
        TRAILS("Movement trails", "Four trail styles"),
        JUMP("Jump particles", "Jump wave"),
        HIT("Hit particles", "Impact sparks"),
        BLOCK("Block outline", "Block glow"),
        GROUND("Ground pulse", "Ground rings"),
        GHOST("Ghost player", "Afterimage"),
        ITEM("Item change", "Viewmodel");

        private final String title;
        private final String description;

        ModuleKind(String title, String description) {
            this.title = title;
            this.description = description;
        }

        private boolean enabled(VisualSettings settings) {
            return switch (this) {
                case TARGET -> settings.target.enabled;
                case HEALTH -> settings.healthHud.enabled;
                case OUTLINES -> settings.outlines.enabled;
                case FOG -> settings.fog.enabled;
                case HATS -> settings.hats.enabled;
                case TRAILS -> settings.trails.enabled;
                case JUMP -> settings.jumpParticles.enabled;
                case HIT -> settings.hitParticles.enabled;
                case BLOCK -> settings.blockOutline.enabled;
                case GROUND -> settings.groundPulse.enabled;
                case GHOST -> settings.ghostPlayer.enabled;
                case ITEM -> settings.itemChange.enabled;
            };
        }

        private void setEnabled(VisualSettings settings, boolean enabled) {
            switch (this) {
                case TARGET -> settings.target.enabled = enabled;
                case HEALTH -> settings.healthHud.enabled = enabled;
                case OUTLINES -> settings.outlines.enabled = enabled;
                case FOG -> settings.fog.enabled = enabled;
                case HATS -> settings.hats.enabled = enabled;
                case TRAILS -> settings.trails.enabled = enabled;
                case JUMP -> settings.jumpParticles.enabled = enabled;
                case HIT -> settings.hitParticles.enabled = enabled;
                case BLOCK -> settings.blockOutline.enabled = enabled;
                case GROUND -> settings.groundPulse.enabled = enabled;
                case GHOST -> settings.ghostPlayer.enabled = enabled;
                case ITEM -> settings.itemChange.enabled = enabled;
            }
        }
    }

    /**
     * Which global colour swatch owns the open settings page.
     */
    private enum ColorSlot {
        PRIMARY,
        SECONDARY
    }

    /**
     * Turns a setting's numeric value into the text shown on the right of its row.
     */
    private interface ValueFormatter {
        String format(double value);
    }

    /**
     * java.util.function has a BooleanSupplier but no boolean consumer, so this fills that gap for
     * the toggle factories.
     */
    private interface BooleanConsumer {
        void accept(boolean value);
    }

    /**
     * One row of a settings page. Every kind stores its value as a double through getter and
     * setter, and booleans map to 0 or 1 with 0.5 as the threshold. The flags choose how the row
     * is drawn and how a click acts, and a listToggle row also has toggle set. hitbox is assigned
     * each frame by drawSettingVector.
     */
    private static final class SettingItem {
        private final String label;
        private final double minimum;
        private final double maximum;
        private final DoubleSupplier getter;
        private final DoubleConsumer setter;
        private final ValueFormatter formatter;
        private final boolean toggle;
        private final boolean listToggle;
        private final boolean hue;
        private final boolean action;
        private final Runnable actionHandler;
        private Rect hitbox;

        private SettingItem(
                String label,
                double minimum,
                double maximum,
                DoubleSupplier getter,
                DoubleConsumer setter,
                ValueFormatter formatter,
                boolean toggle,
                boolean listToggle,
                boolean hue,
                boolean action,
                Runnable actionHandler
        ) {
            this.label = label;
            this.minimum = minimum;
            this.maximum = maximum;
            this.getter = getter;
            this.setter = setter;
            this.formatter = formatter;
            this.toggle = toggle;
            this.listToggle = listToggle;
            this.hue = hue;
            this.action = action;
            this.actionHandler = actionHandler;
        }

        /**
         * A plain slider between minimum and maximum, with its own formatter.
         */
        private static SettingItem number(
                String label,
                double minimum,
                double maximum,
                DoubleSupplier getter,
                DoubleConsumer setter,
                ValueFormatter formatter
        ) {
            return new SettingItem(label, minimum, maximum, getter, setter, formatter, false, false, false, false, null);
        }

        /**
         * A hue slider over 0 to 1, shown in degrees. For example, 0.25 shows as "90°". It is
         * drawn with the spectrum track.
         */
        private static SettingItem hue(String label, DoubleSupplier getter, DoubleConsumer setter) {
            return new SettingItem(label, 0, 1, getter, setter, value -> Math.round(value * 360.0) + "°", false, false, true, false, null);
        }

        /**
         * A switch-style boolean row that reads "On" or "Off".
         */
        private static SettingItem toggle(String label, BooleanSupplier getter, BooleanConsumer setter) {
            return new SettingItem(
                    label,
                    0,
                    1,
                    () -> getter.getAsBoolean() ? 1.0 : 0.0,
                    value -> setter.accept(value > 0.5),
                    value -> value > 0.5 ? "On" : "Off",
                    true,
                    false,
                    false,
                    false,
                    null
            );
        }

        /**
         * A boolean row with the fixed label "Entity scope". True means "Players only" and false
         * means "All entities".
         */
        private static SettingItem scope(BooleanSupplier playersOnly, BooleanConsumer setter) {
            return new SettingItem(
                    "Entity scope",
                    0,
                    1,
                    () -> playersOnly.getAsBoolean() ? 1.0 : 0.0,
                    value -> setter.accept(value > 0.5),
                    value -> value > 0.5 ? "Players only" : "All entities",
                    true,
                    false,
                    false,
                    false,
                    null
            );
        }

        /**
         * A checkbox row. The toggle flag makes a click flip it the same way as a switch.
         */
        private static SettingItem listToggle(String label, BooleanSupplier getter, BooleanConsumer setter) {
            return new SettingItem(
                    label,
                    0,
                    1,
                    () -> getter.getAsBoolean() ? 1.0 : 0.0,
                    value -> setter.accept(value > 0.5),
                    value -> value > 0.5 ? "Selected" : "",
                    true,
                    true,
                    false,
                    false,
                    null
            );
        }

        /**
         * A button row with no value: the getter always returns 0, the setter ignores its input,
         * and a click runs actionHandler instead.
         */
        private static SettingItem action(String label, Runnable actionHandler) {
            return new SettingItem(label, 0, 1, () -> 0, value -> {}, value -> "Open", false, false, false, true, actionHandler);
        }

        private double value() {
            return getter.getAsDouble();
        }

        /**
         * Position of the value within the range, from 0 to 1, used for the fill and the knob. For
         * example, 1.2 on a 0.6 to 1.8 range gives 0.5. Values stored outside the range are
         * clamped for drawing only.
         */
        private float fraction() {
            double fraction = (value() - minimum) / (maximum - minimum);
            return (float) Math.max(0, Math.min(1, fraction));
        }

        private String formatted() {
            return formatter.format(value());
        }

        /**
         * Every write is clamped to the range. For example, setting Pulse, with range 0 to 0.45,
         * to 0.6 stores 0.45.
         */
        private void set(double value) {
            setter.accept(Math.max(minimum, Math.min(maximum, value)));
        }

        /**
         * Only action rows have a handler; for other rows this does nothing.
         */
        private void activate() {
            if (actionHandler != null) actionHandler.run();
        }
    }
}
