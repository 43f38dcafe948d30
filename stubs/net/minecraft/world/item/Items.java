// Stand-in for Minecraft's Items: the vanilla items the mod names.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class Items {
    public static final Item f_41852_ = get("air"), f_42127_ = get("barrier"), f_42686_ = get("nether_star"), f_42524_ = get("clock"), f_42009_ = get("chest");
    private static Item get(String path) { return BuiltInRegistries.f_257033_.m_7745_(ResourceLocation.parse(path)); }
}
