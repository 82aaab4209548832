// Stand-in for Minecraft's PostChain: a loaded post effect and its number of passes.
package net.minecraft.client.renderer;

import net.minecraft.resources.Identifier;

public record PostChain(Identifier id, int passes) {
}
