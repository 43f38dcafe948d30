// Stand-in for Minecraft's Inventory: 36 main slots, 4 armour slots and the off hand.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class Inventory {
    public final List<ItemStack> f_35974_ = empty(36);
    private final List<ItemStack> armorAndOffhand = empty(5);
    private static List<ItemStack> empty(int n) { return Stream.generate(() -> new ItemStack(Items.f_41852_, 0)).limit(n).collect(Collectors.toCollection(ArrayList::new)); }
    public int m_6643_() { return 41; }
    /**
     * A slot of 41 or above throws here, where Minecraft returns the empty stack.
     */
    public ItemStack m_8020_(int slot) { return slot < 36 ? f_35974_.get(slot) : armorAndOffhand.get(slot - 36); }
}
