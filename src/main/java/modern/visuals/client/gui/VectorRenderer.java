/*
 * Collects 2D shapes for a frame as padded quads and draws them through a custom signed-distance
 * shader pipeline. Each quad carries its own local coordinates, packed size, corner radius and a
 * shape code. The shape-drawing methods all end in shape or line, which build an SdfQuad and grow
 * a running bounding box. Nothing reaches the GUI until flush. flush first submits the optional
 * animated background, then every queued shape as a single element clipped by the current scissor,
 * and resets the queue and bounds so the instance can be reused.
 */
package modern.visuals.client.gui;

import com.mojang.blaze3d.GpuFormat;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.render.TextureSetup;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.state.gui.GuiElementRenderState;
import net.minecraft.resources.Identifier;

import org.joml.Matrix3x2f;
import org.joml.Matrix3x2fc;

public final class VectorRenderer {
	/**
	 * Sizes are sent as sixteenths of a pixel in signed 16-bit attributes, so pack saturates at
	 * 32767 / 16, about 2047.9 pixels.
	 */
	private static final int ATTRIBUTE_SCALE = 16;
	/**
	 * Shape codes travel in the second UV2 component next to the packed radius.
	 */
	private static final int SHAPE_ROUNDED_BOX = 1;
	private static final int SHAPE_CAPSULE = 2;
	private static final int SHAPE_DIAMOND = 3;
	private static final int SHAPE_ELLIPSE = 4;
	private static final int SHAPE_TRIANGLE = 5;
	/**
	 * Each quad is grown by this much on every side, so its local coordinates run from -1.5 to
	 * size + 1.5 and cover pixels just past the shape edge.
	 */
	private static final float ANTIALIAS_PADDING = 1.5F;

	/**
	 * UV0 holds local or normalised coordinates, UV1 the packed width and height, and UV2 the
	 * packed radius plus shape code, or the time tick for the background. Both pipelines share
	 * this format.
	 */
	private static final VertexFormat SDF_VERTEX_FORMAT = VertexFormat.builder(0)
		.addAttribute("Position", GpuFormat.RGB32_FLOAT)
		.addAttribute("Color", GpuFormat.RGBA8_UNORM)
		.addAttribute("UV0", GpuFormat.RG32_FLOAT)
		.addAttribute("UV1", GpuFormat.RG16_SINT)
		.addAttribute("UV2", GpuFormat.RG16_SINT)
		.build();
	private static final Identifier SDF_SHADER = Identifier.fromNamespaceAndPath("modern-visuals", "core/vector_sdf");
	private static final Identifier FLUID_SHADER = Identifier.fromNamespaceAndPath("modern-visuals", "core/fluid_background");
	/**
	 * Registered during static initialisation, so the pipelines exist once the class is loaded.
	 */
	private static final RenderPipeline SDF_PIPELINE = RenderPipelines.register(RenderPipeline.builder(RenderPipelines.GUI_SNIPPET)
		.withLocation(Identifier.fromNamespaceAndPath("modern-visuals", "pipeline/gui_sdf"))
		.withVertexShader(SDF_SHADER)
		.withFragmentShader(SDF_SHADER)
		.withVertexBinding(0, SDF_VERTEX_FORMAT)
		.build());
	private static final RenderPipeline FLUID_PIPELINE = RenderPipelines.register(RenderPipeline.builder(RenderPipelines.GUI_SNIPPET)
		.withLocation(Identifier.fromNamespaceAndPath("modern-visuals", "pipeline/fluid_background"))
		.withVertexShader(FLUID_SHADER)
		.withFragmentShader(FLUID_SHADER)
		.withVertexBinding(0, SDF_VERTEX_FORMAT)
		.build());

	private final GuiGraphicsExtractor graphics;
	/**
	 * Shapes queued since the last flush. The four bound fields hold their padded vertex extents,
	 * and the infinities mean the queue is empty.
	 */
	private final List<SdfQuad> shapes = new ArrayList<>(96);
	/**
	 * At most one background per flush; a second call before flush replaces the first.
	 */
	private FluidQuad fluidBackground;
	private float minX = Float.POSITIVE_INFINITY;
	private float minY = Float.POSITIVE_INFINITY;
	private float maxX = Float.NEGATIVE_INFINITY;
	private float maxY = Float.NEGATIVE_INFINITY;

	public VectorRenderer(GuiGraphicsExtractor graphics) {
		this.graphics = graphics;
	}

	/**
	 * Empty on purpose: calling any static method loads the class and so runs the pipeline
	 * registrations above.
	 */
	public static void bootstrap() {
	}

	public void rect(float x, float y, float width, float height, int color) {
		gradientRect(x, y, width, height, color, color, color, color);
	}

	/**
	 * Emits a vertex-colored rectangle. Colors are assigned to top-left,
	 * top-right, bottom-right, and bottom-left corners respectively.
	 */
	public void gradientRect(float x, float y, float width, float height, int topLeft, int topRight, int bottomRight, int bottomLeft) {
		shape(x, y, width, height, 0.0F, SHAPE_ROUNDED_BOX, topLeft, topRight, bottomRight, bottomLeft);
	}

	public void fluidBackground(float width, float height, float timeSeconds, int color) {
		float wrapped = timeSeconds % 120.0F;
		// Time is sent as 128 ticks per second, for example 10.5 s becomes 1344. The wrapped
		// maximum of 15360 stays under the 16-bit limit, and negative times clamp to 0.
		int time = Math.max(0, Math.min(Short.MAX_VALUE, Math.round(wrapped * 128.0F)));
		fluidBackground = new FluidQuad(width, height, time, color);
	}

	public void roundedRect(float x, float y, float width, float height, float radius, int color) {
		roundedRect(x, y, width, height, radius, color, color);
	}

	public void roundedRect(float x, float y, float width, float height, float radius, int topColor, int bottomColor) {
		shape(x, y, width, height, radius, SHAPE_ROUNDED_BOX, topColor, topColor, bottomColor, bottomColor);
	}

	public void roundedGradientRect(float x, float y, float width, float height, float radius, int topLeft, int topRight, int bottomRight, int bottomLeft) {
		shape(x, y, width, height, radius, SHAPE_ROUNDED_BOX, topLeft, topRight, bottomRight, bottomLeft);
	}

	public void roundedOutline(float x, float y, float width, float height, float radius, float thickness, int outlineColor, int fillColor) {
		roundedRect(x, y, width, height, radius, outlineColor);
		float inset = Math.max(0.5F, thickness);
		// Draws the outline colour as a full rectangle, then the fill on top, inset by at least
		// 0.5, with the radius reduced by the same inset.
		roundedRect(x + inset, y + inset, width - inset * 2.0F, height - inset * 2.0F, Math.max(0.0F, radius - inset), fillColor);
	}

	public void glow(float x, float y, float width, float height, float radius, int color, int layers) {
		// Queues the layers from outermost to innermost, with the outer ones wider and fainter.
		// With 3 layers, layer 3 spreads 5.4 and keeps 0.25² × 0.28 = 0.0175 of the alpha, while
		// layer 1 spreads 1.8 and keeps 0.75² × 0.28 = 0.1575.
		for (int layer = layers; layer >= 1; layer--) {
			float spread = layer * 1.8F;
			float strength = (layers - layer + 1.0F) / (layers + 1.0F);
			int layerColor = multiplyAlpha(color, strength * strength * 0.28F);
			roundedRect(x - spread, y - spread, width + spread * 2.0F, height + spread * 2.0F, radius + spread, layerColor);
		}
	}

	public void circle(float centerX, float centerY, float radius, int color) {
		// A circle is a rounded box whose radius is half its side.
		roundedRect(centerX - radius, centerY - radius, radius * 2.0F, radius * 2.0F, radius, color);
	}

	public void ring(float centerX, float centerY, float radius, float thickness, int color, int innerColor) {
		circle(centerX, centerY, radius, color);
		// The hole is painted over the outer disc with innerColor rather than cut out of it.
		circle(centerX, centerY, Math.max(0.0F, radius - thickness), innerColor);
	}

	public void diamond(float centerX, float centerY, float radius, int color) {
		shape(centerX - radius, centerY - radius, radius * 2.0F, radius * 2.0F, radius, SHAPE_DIAMOND, color, color, color, color);
	}

	public void ellipse(float centerX, float centerY, float radiusX, float radiusY, int color) {
		shape(centerX - radiusX, centerY - radiusY, radiusX * 2.0F, radiusY * 2.0F, 0.0F, SHAPE_ELLIPSE, color, color, color, color);
	}

	public void ellipseGradient(float centerX, float centerY, float radiusX, float radiusY, int topLeft, int topRight, int bottomRight, int bottomLeft) {
		shape(centerX - radiusX, centerY - radiusY, radiusX * 2.0F, radiusY * 2.0F, 0.0F, SHAPE_ELLIPSE, topLeft, topRight, bottomRight, bottomLeft);
	}

	public void triangleGradient(float x, float y, float width, float height, int top, int bottomRight, int bottomLeft) {
		shape(x, y, width, height, 0.0F, SHAPE_TRIANGLE, top, top, bottomRight, bottomLeft);
	}

	public void line(float x0, float y0, float x1, float y1, float thickness, int color) {
		float dx = x1 - x0;
		float dy = y1 - y0;
		float length = (float) Math.sqrt(dx * dx + dy * dy);
		// A near-zero length draws a dot of the line's thickness.
		if (length < 0.001F) {
			circle(x0, y0, thickness * 0.5F, color);
			return;
		}
		float directionX = dx / length;
		float directionY = dy / length;
		float normalX = -directionY;
		float normalY = directionX;
		float radius = thickness * 0.5F;
		float pad = ANTIALIAS_PADDING;

		// The quad is aligned to the line and grown by pad both along it and across it. Local x
		// runs from -pad to length + pad along the line, and local y is measured from the line's
		// axis. For example, (0,0) to (10,0) with thickness 2 gives corners (-1.5,2.5),
		// (-1.5,-2.5), (11.5,-2.5) and (11.5,2.5).
		SdfVertex first = new SdfVertex(
			x0 - directionX * pad + normalX * (radius + pad),
			y0 - directionY * pad + normalY * (radius + pad),
			-pad, radius + pad, color);
		SdfVertex second = new SdfVertex(
			x0 - directionX * pad - normalX * (radius + pad),
			y0 - directionY * pad - normalY * (radius + pad),
			-pad, -radius - pad, color);
		SdfVertex third = new SdfVertex(
			x1 + directionX * pad - normalX * (radius + pad),
			y1 + directionY * pad - normalY * (radius + pad),
			length + pad, -radius - pad, color);
		SdfVertex fourth = new SdfVertex(
			x1 + directionX * pad + normalX * (radius + pad),
			y1 + directionY * pad + normalY * (radius + pad),
			length + pad, radius + pad, color);
		addShape(new SdfQuad(first, second, third, fourth, pack(length), pack(thickness), pack(radius), SHAPE_CAPSULE));
	}

	public void flush() {
		if (shapes.isEmpty() && fluidBackground == null) {
			return;
		}

		// The pose is copied so changes made to graphics.pose() after flush do not alter what was
		// submitted.
		Matrix3x2f pose = new Matrix3x2f(graphics.pose());
		if (fluidBackground != null) {
			// Background bounds start at the origin, are rounded to at least 1×1, and are then
			// mapped through the pose.
			ScreenRectangle fluidBounds = new ScreenRectangle(0, 0, Math.max(1, Math.round(fluidBackground.width)), Math.max(1, Math.round(fluidBackground.height)))
				.transformMaxBounds(pose);
			graphics.guiRenderState.addGuiElement(new FluidRenderState(fluidBackground, pose, graphics.scissorStack.peek(), fluidBounds));
			fluidBackground = null;
		}
		if (shapes.isEmpty()) {
			return;
		}

		// Floors the minimum and ceils the maximum so the padded shapes fit inside whole pixels.
		ScreenRectangle localBounds = new ScreenRectangle(
			(int) Math.floor(minX),
			(int) Math.floor(minY),
			Math.max(1, (int) Math.ceil(maxX) - (int) Math.floor(minX)),
			Math.max(1, (int) Math.ceil(maxY) - (int) Math.floor(minY)));
		// List.copyOf snapshots the queue, so the clear below does not empty the submitted
		// element.
		graphics.guiRenderState.addGuiElement(new VectorRenderState(List.copyOf(shapes), pose, graphics.scissorStack.peek(),
			localBounds.transformMaxBounds(pose)));
		shapes.clear();
		minX = Float.POSITIVE_INFINITY;
		minY = Float.POSITIVE_INFINITY;
		maxX = Float.NEGATIVE_INFINITY;
		maxY = Float.NEGATIVE_INFINITY;
	}

	private void shape(float x, float y, float width, float height, float radius, int mode, int topLeft, int topRight, int bottomRight, int bottomLeft) {
		// Shapes with no area, or whose four corner alpha bytes are all zero, are never queued.
		if (width <= 0.0F || height <= 0.0F || allTransparent(topLeft, topRight, bottomRight, bottomLeft)) {
			return;
		}

		// The radius is clamped to between 0 and half the shorter side, for example 10 on a 20×8
		// box becomes 4.
		float clampedRadius = Math.max(0.0F, Math.min(radius, Math.min(width, height) * 0.5F));
		float pad = ANTIALIAS_PADDING;
		// The vertex order is top-left, bottom-left, bottom-right, top-right, and the corner
		// colours follow it. Local coordinates are measured from the shape's own top-left corner.
		SdfVertex first = new SdfVertex(x - pad, y - pad, -pad, -pad, topLeft);
		SdfVertex second = new SdfVertex(x - pad, y + height + pad, -pad, height + pad, bottomLeft);
		SdfVertex third = new SdfVertex(x + width + pad, y + height + pad, width + pad, height + pad, bottomRight);
		SdfVertex fourth = new SdfVertex(x + width + pad, y - pad, width + pad, -pad, topRight);
		addShape(new SdfQuad(first, second, third, fourth, pack(width), pack(height), pack(clampedRadius), mode));
	}

	private void addShape(SdfQuad shape) {
		shapes.add(shape);
		include(shape.first());
		include(shape.second());
		include(shape.third());
		include(shape.fourth());
	}

	private void include(SdfVertex vertex) {
		minX = Math.min(minX, vertex.x());
		minY = Math.min(minY, vertex.y());
		maxX = Math.max(maxX, vertex.x());
		maxY = Math.max(maxY, vertex.y());
	}

	private static int pack(float value) {
		// Rounds to sixteenths and clamps to 0..32767, for example 120.3 becomes 1925, and
		// negative values become 0.
		return Math.max(0, Math.min(Short.MAX_VALUE, Math.round(value * ATTRIBUTE_SCALE)));
	}

	public static int lerpColor(int from, int to, float amount) {
		// The amount is clamped to 0..1 and each ARGB channel is interpolated separately, for
		// example 0xFF000000 to 0xFFFFFFFF at 0.5 gives 0xFF808080.
		float t = Math.max(0.0F, Math.min(1.0F, amount));
		int a = Math.round(channel(from, 24) + (channel(to, 24) - channel(from, 24)) * t);
		int r = Math.round(channel(from, 16) + (channel(to, 16) - channel(from, 16)) * t);
		int g = Math.round(channel(from, 8) + (channel(to, 8) - channel(from, 8)) * t);
		int b = Math.round(channel(from, 0) + (channel(to, 0) - channel(from, 0)) * t);
		return a << 24 | r << 16 | g << 8 | b;
	}

	public static int multiplyAlpha(int color, float multiplier) {
		// Only the alpha byte changes, for example 255 × 0.26 rounds to 66; the multiplier is
		// clamped to 0..1.
		int alpha = Math.round(channel(color, 24) * Math.max(0.0F, Math.min(1.0F, multiplier)));
		return (color & 0x00FFFFFF) | (alpha << 24);
	}

	private static int channel(int color, int shift) {
		// Masking after the signed shift makes the top byte read correctly from negative ints.
		return (color >> shift) & 0xFF;
	}

	private static boolean allTransparent(int first, int second, int third, int fourth) {
		// The unsigned shift isolates the alpha byte even when the sign bit is set.
		return (first >>> 24) == 0 && (second >>> 24) == 0 && (third >>> 24) == 0 && (fourth >>> 24) == 0;
	}

	private record SdfVertex(float x, float y, float localX, float localY, int color) {
	}

	private record SdfQuad(SdfVertex first, SdfVertex second, SdfVertex third, SdfVertex fourth,
			int width, int height, int radius, int mode) {
		/**
		 * Emits the four vertices in the order shape and line created them, applying the pose as
		 * each one is added.
		 */
		private void build(VertexConsumer consumer, Matrix3x2fc pose) {
			put(consumer, pose, first);
			put(consumer, pose, second);
			put(consumer, pose, third);
			put(consumer, pose, fourth);
		}

		private void put(VertexConsumer consumer, Matrix3x2fc pose, SdfVertex vertex) {
			consumer.addVertexWith2DPose(pose, vertex.x(), vertex.y())
				.setColor(vertex.color())
				.setUv(vertex.localX(), vertex.localY())
				.setUv1(width, height)
				.setUv2(radius, mode);
		}
	}

	/**
	 * UV0 runs 0..1 across the screen and UV1 holds the packed screen size. UV2 carries the time
	 * tick and a zero.
	 */
	private record FluidQuad(float width, float height, int time, int color) {
		private void build(VertexConsumer consumer, Matrix3x2fc pose) {
			put(consumer, pose, 0, 0, 0, 0);
			put(consumer, pose, 0, height, 0, 1);
			put(consumer, pose, width, height, 1, 1);
			put(consumer, pose, width, 0, 1, 0);
		}

		private void put(VertexConsumer consumer, Matrix3x2fc pose, float x, float y, float u, float v) {
			consumer.addVertexWith2DPose(pose, x, y)
				.setColor(color)
				.setUv(u, v)
				.setUv1(pack(width), pack(height))
				.setUv2(time, 0);
		}
	}

	/**
	 * One element per flush that builds the vertices for every queued shape with the same pose and
	 * scissor.
	 */
	private record VectorRenderState(List<SdfQuad> shapes, Matrix3x2fc pose, ScreenRectangle scissorArea, ScreenRectangle bounds)
		implements GuiElementRenderState {
		@Override
		public void buildVertices(VertexConsumer consumer) {
			for (SdfQuad shape : shapes) {
				shape.build(consumer, pose);
			}
		}

		@Override
		public RenderPipeline pipeline() {
			return SDF_PIPELINE;
		}

		@Override
		public TextureSetup textureSetup() {
			return TextureSetup.noTexture();
		}
	}

	private record FluidRenderState(FluidQuad fluid, Matrix3x2fc pose, ScreenRectangle scissorArea, ScreenRectangle bounds)
		implements GuiElementRenderState {
		@Override
		public void buildVertices(VertexConsumer consumer) {
			fluid.build(consumer, pose);
		}

		@Override
		public RenderPipeline pipeline() {
			return FLUID_PIPELINE;
		}

		@Override
		public TextureSetup textureSetup() {
			return TextureSetup.noTexture();
		}
	}
}
