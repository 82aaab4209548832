// Stand-in for Minecraft's FogRenderer: builds vanilla-like fog from the render distance, or the
// short blue fog of water when the camera is in it.
package net.minecraft.client.renderer.fog;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.level.material.FogType;

public class FogRenderer {
    /**
     * The tick delta and the level are not used, so the colour does not blend over time as in the
     * game, and water fog distances are fixed.
     */
    public FogData setupFog(Camera camera, int renderDistance, DeltaTracker deltaTracker, float skyDarkness, ClientLevel level) {
        FogData fog = new FogData();
        float distance = renderDistance * 16.0F;
        fog.renderDistanceStart = distance - Math.max(4.0F, Math.min(64.0F, distance / 10.0F));
        fog.renderDistanceEnd = distance;
        if (camera.getFluidInCamera() == FogType.WATER) {
            fog.color.set(0.247F, 0.463F, 0.894F, 1.0F);
            fog.environmentalStart = -8.0F;
            fog.environmentalEnd = 96.0F;
            fog.skyEnd = 96.0F;
            fog.cloudEnd = 96.0F;
        } else {
            fog.color.set(0.62F * (1.0F - skyDarkness), 0.76F * (1.0F - skyDarkness), 1.0F - skyDarkness, 1.0F);
            fog.environmentalStart = fog.renderDistanceStart;
            fog.environmentalEnd = distance;
            fog.skyEnd = distance;
            fog.cloudEnd = distance * 2.0F;
        }
        return fog;
    }
}
