// Stand-in for Forge's ForgeRegistries: the item registry, the same one as BuiltInRegistries'.
package net.minecraftforge.registries;

import net.minecraft.core.registries.BuiltInRegistries;

public class ForgeRegistries {
    public static final BuiltInRegistries.ItemRegistry ITEMS = BuiltInRegistries.f_257033_;
}
