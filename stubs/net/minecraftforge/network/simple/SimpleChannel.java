// Stand-in for Forge's SimpleChannel: every message goes through its encoder into bytes, id first, and back
// through its decoder before its consumer runs, on the other side of the stand-in game's one connection.
package net.minecraftforge.network.simple;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class SimpleChannel {
    /** The host's part: the server player at the other end of the client's connection. */
    public static ServerPlayer connectedPlayer;
    private final ResourceLocation name;
    private final Map<Class<?>, MessageBuilder<?>> byClass = new HashMap<>();
    private final Map<Integer, MessageBuilder<?>> byId = new HashMap<>();
    public SimpleChannel(ResourceLocation name) { this.name = name; }

    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int id, NetworkDirection direction) { return new MessageBuilder<>(type, id); }
    // The one client is the connected player's: a message for another player reaches no one.
    public void send(PacketDistributor.PacketTarget target, Object message) { if (target.target() == connectedPlayer) deliver(message, null); }
    public void sendToServer(Object message) { deliver(message, connectedPlayer); }

    private void deliver(Object message, ServerPlayer sender) {
        ByteBuf bytes = Unpooled.buffer(); FriendlyByteBuf out = new FriendlyByteBuf(bytes);
        MessageBuilder<?> sent = byClass.get(message.getClass());
        if (sent == null) throw new IllegalArgumentException("message not registered on " + name + ": " + message.getClass());
        out.writeInt(sent.id); sent.encodeUnchecked(message, out);
        FriendlyByteBuf in = new FriendlyByteBuf(bytes); byId.get(in.readInt()).decodeAndConsume(in, new NetworkEvent.Context(sender));
    }

    public class MessageBuilder<M> {
        private final Class<M> type;
        private final int id;
        private BiConsumer<M, FriendlyByteBuf> encoder;
        private Function<FriendlyByteBuf, M> decoder;
        private BiConsumer<M, Supplier<NetworkEvent.Context>> consumer;
        MessageBuilder(Class<M> type, int id) { this.type = type; this.id = id; }
        public MessageBuilder<M> encoder(BiConsumer<M, FriendlyByteBuf> encoder) { this.encoder = encoder; return this; }
        public MessageBuilder<M> decoder(Function<FriendlyByteBuf, M> decoder) { this.decoder = decoder; return this; }
        public MessageBuilder<M> consumerMainThread(BiConsumer<M, Supplier<NetworkEvent.Context>> consumer) { this.consumer = consumer; return this; }
        public void add() { byClass.put(type, this); byId.put(id, this); }
        private void encodeUnchecked(Object message, FriendlyByteBuf buf) { encoder.accept(type.cast(message), buf); }
        private void decodeAndConsume(FriendlyByteBuf buf, NetworkEvent.Context ctx) { M message = decoder.apply(buf); consumer.accept(message, () -> ctx); }
    }
}
