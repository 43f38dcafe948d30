// Stand-in for Minecraft's Player: an id, an inventory and Forge's persistent data.
package net.minecraft.world.entity.player;

import java.util.UUID;
import net.minecraft.nbt.CompoundTag;

public abstract class Player {
    private final UUID id;
    private final Inventory inventory;
    private final CompoundTag persistentData = new CompoundTag();
    protected Player(UUID id, Inventory inventory) { this.id = id; this.inventory = inventory; }
    public Inventory m_150109_() { return inventory; }
    public UUID m_20148_() { return id; }
    public CompoundTag getPersistentData() { return persistentData; }
}
