// Stand-in for Minecraft's ItemStack: an item name, or the empty stack.
package net.minecraft.world.item;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack("air");

    private final String item;

    public ItemStack(String item) {
        this.item = item;
    }

    public boolean isEmpty() {
        return this == EMPTY || "air".equals(item);
    }

    @Override
    public String toString() {
        return isEmpty() ? "empty" : item;
    }
}
