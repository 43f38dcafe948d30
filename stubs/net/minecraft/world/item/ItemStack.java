// Stand-in for Minecraft's ItemStack: an item, a count and an optional tag.
package net.minecraft.world.item;

import java.util.Objects;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;

public class ItemStack {
    private final Item item;
    private int count;
    private CompoundTag tag;
    public ItemStack(Item item) { this(item, 1); }
    public ItemStack(Item item, int count) { this.item = item; this.count = count; }
    public Item m_41720_() { return item; }
    public boolean m_41619_() { return item == Items.f_41852_ || count <= 0; }
    public int m_41613_() { return count; }
    public void m_41764_(int count) { this.count = count; }
    public void m_41774_(int amount) { count -= amount; }
    public ItemStack m_41777_() { ItemStack s = new ItemStack(item, count); if (tag != null) s.tag = tag.m_6426_(); return s; }
    /**
     * Fixed at 64 for every item, unlike Minecraft, where the item decides it, such as 1 for
     * tools.
     */
    public int m_41741_() { return 64; }
    public Component m_41786_() { return Component.m_237113_(item.name); }
    public void m_41751_(CompoundTag tag) { this.tag = tag; }
    public static boolean m_150942_(ItemStack a, ItemStack b) { return a.item == b.item && Objects.equals(a.tag, b.tag); }
    @Override public String toString() { return count + " " + item + (tag != null ? tag.toString() : ""); }
}
