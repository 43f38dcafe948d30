// Stand-in for Forge's FMLCommonSetupEvent: work enqueued here runs on the main thread after the event.
package net.minecraftforge.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;
import net.neoforged.bus.api.Event;

public class FMLCommonSetupEvent extends Event {
    /** The host's part: what the listeners queued, for the loader to run after the event. */
    public final List<Runnable> queued = new ArrayList<>();
    public void enqueueWork(Runnable work) { queued.add(work); }
}
