// Stand-in for Minecraft's EntityRenderState: what one entity looks like in one frame.
package net.minecraft.client.renderer.entity.state;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class EntityRenderState {
    public String entityName;
    public double x;
    public double y;
    public double z;
    public Component nameTag;
    public Component scoreText;
    public boolean displayFireAnimation;
    public final List<ShadowPiece> shadowPieces = new ArrayList<>();
    public int outlineColor;
    public int lightCoords;

    public record ShadowPiece(double relativeX, double relativeY, double relativeZ, float alpha) {
    }
}
