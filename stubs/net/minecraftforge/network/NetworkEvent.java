// Stand-in for Forge's NetworkEvent: the context a message's consumer gets.
package net.minecraftforge.network;

import net.minecraft.server.level.ServerPlayer;

public class NetworkEvent {
    public static class Context {
        private final ServerPlayer sender;
        public Context(ServerPlayer sender) { this.sender = sender; }
        // The stand-in game has one thread, so the work runs at once.
        public void enqueueWork(Runnable work) { work.run(); }
        public void setPacketHandled(boolean handled) {}
        /** The ServerPlayer that sent the message, on the server; null on the client. */
        public ServerPlayer getSender() { return sender; }
    }
}
