// Stand-in for Minecraft's BuiltInRegistries: the item registry, which stands in for the vanilla item list.
package net.minecraft.core.registries;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

public class BuiltInRegistries {
    public static final ItemRegistry f_257033_ = new ItemRegistry();

    /** Any id in the minecraft namespace is a vanilla item, made on its first lookup; other namespaces are unknown. */
    public static class ItemRegistry {
        private final Map<ResourceLocation, Item> items = new ConcurrentHashMap<>();
        public boolean containsKey(ResourceLocation id) { return items.containsKey(id) || id.toString().startsWith("minecraft:"); }
        // Unknown ids give AIR.
        public Item m_7745_(ResourceLocation id) { return containsKey(id) ? items.computeIfAbsent(id, Item::new) : Items.f_41852_; }
        public Item getValue(ResourceLocation id) { return m_7745_(id); }
    }
}
