// Stand-in for Minecraft's LocalPlayer: the player as the client holds it.
package net.minecraft.client.player;

import java.util.UUID;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    public LocalPlayer(UUID id, Inventory inventory) { super(id, inventory); }
}
