/*
 * Defines one channel carrying two server-to-client syncs, for the category list and a balance,
 * and one client-to-server buy/sell request. handleAction runs the request on the server thread,
 * reads ShopData.SERVER_ENTRIES and moves money through ShopData.modifyBalance, which itself sends
 * a SyncBalancePacket. register must run before any send, and both sides must register messages in
 * the same order so their IDs match.
 */
package priverel.network;

import priverel.PriveRel;
import priverel.shop.ShopData;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.ItemHandlerHelper;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

public class ShopNetwork {
    public static SimpleChannel CHANNEL;
    /**
     * Incremented per message, giving 0, 1, 2 in registration order.
     */
    private static int ID = 0;
    /**
     * Replaced by loadConfig and sent to each player at login.
     */
    public static List<ShopData.ShopCategory> syncCategories = new ArrayList<>();

    public static void register() {
        // Both accept predicates return true, so a peer with any protocol string connects.
        CHANNEL = NetworkRegistry.ChannelBuilder.named(ResourceLocation.fromNamespaceAndPath(PriveRel.MODID, "main"))
                .networkProtocolVersion(() -> "1.0").clientAcceptedVersions(s->true).serverAcceptedVersions(s->true).simpleChannel();

        // SYNC SHOP
        CHANNEL.messageBuilder(SyncShopPacket.class, ID++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((pkt, buf) -> buf.m_236828_(pkt.categories(), (b, c) -> {
                    // The decoder reads id, name, icon, entries in this same order, relying on
                    // Java evaluating constructor arguments left to right.
                    b.m_130070_(c.id()); b.m_130070_(c.name()); b.m_130085_(c.icon());
                    // Per entry: id, item, amount, buy, sell, nbt; any change here must be
                    // mirrored in the decoder.
                    b.m_236828_(c.entries(), (eb, e) -> { eb.writeInt(e.id()); eb.m_130085_(e.item()); eb.writeInt(e.amount()); eb.writeInt(e.buyPrice()); eb.writeInt(e.sellPrice()); eb.m_130079_(e.nbt()); });
                }))
                .decoder(buf -> new SyncShopPacket(buf.m_236838_(ArrayList::new, b -> new ShopData.ShopCategory(b.m_130277_(), b.m_130277_(), b.m_130281_(), b.m_236838_(ArrayList::new, eb -> new ShopData.ShopEntry(eb.readInt(), eb.m_130281_(), eb.readInt(), eb.readInt(), eb.readInt(), eb.m_130260_()))))))
                .consumerMainThread((pkt, ctx) -> { ctx.get().enqueueWork(() -> ShopData.CLIENT_CATEGORIES = pkt.categories()); ctx.get().setPacketHandled(true); }).add();

        // SYNC BALANCE
        CHANNEL.messageBuilder(SyncBalancePacket.class, ID++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((pkt, buf) -> { buf.m_130077_(pkt.uuid()); buf.writeInt(pkt.balance()); })
                .decoder(buf -> new SyncBalancePacket(buf.m_130259_(), buf.readInt()))
                .consumerMainThread((pkt, ctx) -> { ctx.get().enqueueWork(() -> { LocalPlayer p = Minecraft.m_91087_().f_91074_; if(p != null && pkt.uuid().equals(p.m_20148_())) ShopData.CLIENT_BALANCE = pkt.balance(); }); ctx.get().setPacketHandled(true); }).add();

        // BUY/SELL
        CHANNEL.messageBuilder(ActionPacket.class, ID++, NetworkDirection.PLAY_TO_SERVER)
                .encoder((pkt, buf) -> { buf.writeInt(pkt.entryId()); buf.writeBoolean(pkt.isBuy()); buf.writeInt(pkt.itemCount()); })
                .decoder(buf -> new ActionPacket(buf.readInt(), buf.readBoolean(), buf.readInt()))
                .consumerMainThread((pkt, ctx) -> { ctx.get().enqueueWork(() -> handleAction(ctx.get().getSender(), pkt)); ctx.get().setPacketHandled(true); }).add();
    }

    /**
     * Requests with no sender or an entry id outside SERVER_ENTRIES are dropped without reply; the
     * id is the global index loadConfig assigned.
     */
    private static void handleAction(ServerPlayer sp, ActionPacket pkt) {
        if (sp == null || pkt.entryId() < 0 || pkt.entryId() >= ShopData.SERVER_ENTRIES.size()) return;
        ShopData.ShopEntry entry = ShopData.SERVER_ENTRIES.get(pkt.entryId());
        // A negative price disables that direction.
        if (pkt.isBuy() ? !entry.canBuy() : !entry.canSell()) return;
        // itemCount is rounded down to whole batches of amount (at least 1): amount 16 and
        // itemCount 40 give 2 batches and count 32, while itemCount 10 gives 0 batches.
        int batch = Math.max(1, entry.amount()); int batches = pkt.itemCount() / batch; int count = batches * batch;
        // Also rejects negative itemCount.
        if (batches <= 0) return; ItemStack sample = entry.getStack(); Inventory inv = sp.m_150109_();
        if (pkt.isBuy()) {
            // Price is per batch: buyPrice 5 and 2 batches cost 10.
            int cost = batches * entry.buyPrice(); int max = sample.m_41741_();
            // Room check: each slot adds max if s.m_41619_(), max minus its m_41613_() if it
            // passes m_150942_ against sample, else 0; the buy needs both enough balance and room
            // of at least count.
            if (ShopData.getBalance(sp) >= cost && inv.f_35974_.stream().mapToInt(s -> s.m_41619_() ? max : (ItemStack.m_150942_(s, sample) ? max - s.m_41613_() : 0)).sum() >= count) {
                // Balance is taken before giveItemToPlayer, which inserts the stack and drops any
                // leftover.
                ShopData.modifyBalance(sp, -cost); ItemStack give = sample.m_41777_(); give.m_41764_(count); ItemHandlerHelper.giveItemToPlayer(sp, give);
            }
        } else {
            if (inv.f_35974_.stream().filter(s -> ItemStack.m_150942_(s, sample)).mapToInt(ItemStack::m_41613_).sum() >= count) {
                // count is reused as the remaining amount, taken from slots in inventory order
                // until it reaches 0.
                for (ItemStack s : inv.f_35974_) { if (count > 0 && ItemStack.m_150942_(s, sample)) { int take = Math.min(s.m_41613_(), count); s.m_41774_(take); count -= take; } }
                // Paid from batches because count is now 0.
                ShopData.modifyBalance(sp, batches * entry.sellPrice());
            }
        }
    }

    public record SyncShopPacket(List<ShopData.ShopCategory> categories) {}
    public record SyncBalancePacket(UUID uuid, int balance) {}
    /**
     * itemCount is in items, not batches.
     */
    public record ActionPacket(int entryId, boolean isBuy, int itemCount) {}
}
