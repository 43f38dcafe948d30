// Stand-in for Minecraft's Item: an id, a max stack size of 64 and a display name made from the id's path.
package net.minecraft.world.item;

import java.util.Arrays;
import java.util.stream.Collectors;
import net.minecraft.resources.ResourceLocation;

public class Item {
    final ResourceLocation id;
    final String name;
    public Item(ResourceLocation id) { this.id = id; this.name = Arrays.stream(id.m_135815_().split("_")).map(w -> w.isEmpty() ? w : Character.toUpperCase(w.charAt(0)) + w.substring(1)).collect(Collectors.joining(" ")); }
    @Override public String toString() { return id.toString(); }
}
