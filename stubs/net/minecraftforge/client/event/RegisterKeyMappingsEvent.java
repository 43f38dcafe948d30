// Stand-in for Forge's RegisterKeyMappingsEvent: only the mappings registered here take key presses.
package net.minecraftforge.client.event;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.KeyMapping;
import net.neoforged.bus.api.Event;

public class RegisterKeyMappingsEvent extends Event {
    /** The host's part: what was registered. */
    public final List<KeyMapping> registered = new ArrayList<>();
    public void register(KeyMapping mapping) { registered.add(mapping); }
}
