// Stand-in for Minecraft's LivingEntityRenderState: a living entity's frame state.
package net.minecraft.client.renderer.entity.state;

public class LivingEntityRenderState extends EntityRenderState {
    public float scale = 1.0F;
}
