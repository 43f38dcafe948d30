// Stand-in for Forge's ItemHandlerHelper: gives items into a player's main slots.
package net.minecraftforge.items;

import java.util.List;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class ItemHandlerHelper {
    // Onto matching stacks first, then into empty slots, never above the max stack size; what does not fit is dropped.
    public static void giveItemToPlayer(Player player, ItemStack stack) {
        List<ItemStack> slots = player.m_150109_().f_35974_; int left = stack.m_41613_(), max = stack.m_41741_();
        for (ItemStack s : slots) if (left > 0 && !s.m_41619_() && ItemStack.m_150942_(s, stack)) { int add = Math.min(left, max - s.m_41613_()); if (add > 0) { s.m_41764_(s.m_41613_() + add); left -= add; } }
        for (int i = 0; i < slots.size() && left > 0; i++) if (slots.get(i).m_41619_()) { ItemStack put = stack.m_41777_(); put.m_41764_(Math.min(left, max)); slots.set(i, put); left -= put.m_41613_(); }
    }
}
