// Stand-in for Minecraft's FriendlyByteBuf: the typed reads and writes the mod calls, over a Netty ByteBuf.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.IntFunction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.ResourceLocation;

public class FriendlyByteBuf {
    private final ByteBuf buf;
    public FriendlyByteBuf(ByteBuf buf) { this.buf = buf; }
    public void writeInt(int v) { buf.writeInt(v); }
    public int readInt() { return buf.readInt(); }
    public void writeBoolean(boolean v) { buf.writeBoolean(v); }
    public boolean readBoolean() { return buf.readBoolean(); }
    // A collection is its size, then each element.
    public <T> void m_236828_(Collection<T> items, BiConsumer<FriendlyByteBuf, T> writer) { writeInt(items.size()); for (T t : items) writer.accept(this, t); }
    /**
     * Reads the size as a plain int, unlike the game, which reads a VarInt.
     */
    public <T, C extends Collection<T>> C m_236838_(IntFunction<C> factory, Function<FriendlyByteBuf, T> reader) { int n = readInt(); C c = factory.apply(n); for (int i = 0; i < n; i++) c.add(reader.apply(this)); return c; }
    /**
     * The length is a plain int with no cap, unlike the game, which writes a VarInt and throws
     * past 32767 characters.
     */
    public void m_130070_(String s) { byte[] b = s.getBytes(StandardCharsets.UTF_8); writeInt(b.length); buf.writeBytes(b); }
    public String m_130277_() { byte[] b = new byte[readInt()]; buf.readBytes(b); return new String(b, StandardCharsets.UTF_8); }
    public void m_130085_(ResourceLocation rl) { m_130070_(rl.toString()); }
    public ResourceLocation m_130281_() { return ResourceLocation.parse(m_130277_()); }
    // A tag travels as a presence flag, then its SNBT text.
    public void m_130079_(CompoundTag tag) { writeBoolean(tag != null); if (tag != null) m_130070_(tag.toString()); }
    public CompoundTag m_130260_() { return readBoolean() ? TagParser.m_129359_(m_130277_()) : null; }
    public void m_130077_(UUID id) { buf.writeLong(id.getMostSignificantBits()); buf.writeLong(id.getLeastSignificantBits()); }
    public UUID m_130259_() { return new UUID(buf.readLong(), buf.readLong()); }
}
