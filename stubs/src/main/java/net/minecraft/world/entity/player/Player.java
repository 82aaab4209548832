// Stand-in for Minecraft's Player: a living entity that holds an item.
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public class Player extends LivingEntity {
    private ItemStack mainHandItem = ItemStack.EMPTY;

    public Player(int id, String name) {
        super(id, name, 0.6F, 1.8F, 20.0F);
    }

    public ItemStack getMainHandItem() {
        return mainHandItem;
    }

    public void setMainHandItem(ItemStack item) {
        this.mainHandItem = item;
    }
}
