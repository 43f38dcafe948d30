/*
 * Loads priverel.json from the config directory, copying a bundled default if it is absent. It
 * builds a flat server list of entries and a category list for syncing. Player balances live in
 * each player's persistent data, and client-side copies are filled by ShopNetwork's packet
 * handlers. Entry ids run sequentially across all categories, so each id equals its SERVER_ENTRIES
 * index, which handleAction relies on.
 */
package priverel.shop;

import priverel.network.ShopNetwork;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.network.PacketDistributor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShopData {
    private static final Logger LOGGER = LoggerFactory.getLogger(ShopData.class);
    public static final Path CFG = FMLPaths.CONFIGDIR.get().resolve("priverel.json");
    public record ShopCategory(String id, String name, ResourceLocation icon, List<ShopEntry> entries) {}
    /**
     * Index equals ShopEntry.id because both grow in the same loop.
     */
    public static final List<ShopEntry> SERVER_ENTRIES = new ArrayList<>();
    public static List<ShopCategory> CLIENT_CATEGORIES = new ArrayList<>();
    public static int CLIENT_BALANCE = 0;

    public record ShopEntry(int id, ResourceLocation item, int amount, int buyPrice, int sellPrice, CompoundTag nbt) {
        /**
         * Keyed by entry id; loadConfig clears it because a reload reuses ids for different items.
         */
        private static final Map<Integer, ItemStack> STACK_CACHE = new ConcurrentHashMap<>();
        static void clearCache() { STACK_CACHE.clear(); }
        public boolean canBuy() { return buyPrice >= 0; }
        public boolean canSell() { return sellPrice >= 0; }
        public static ShopEntry fromJson(JsonObject o, int id) {
            // A malformed nbt string is swallowed, leaving the entry with a null tag.
            CompoundTag tag = null; try { if (o.has("nbt")) tag = TagParser.m_129359_(o.get("nbt").getAsString()); } catch (Exception ignored) {}
            // Defaults: amount 1, both prices -1, i.e. not tradable; a missing "item" key throws
            // out to loadConfig.
            return new ShopEntry(id, ResourceLocation.parse(o.get("item").getAsString()), val(o, "amount", 1), val(o, "buy_price", -1), val(o, "sell_price", -1), tag);
        }
        public ItemStack getStack() {
            return STACK_CACHE.computeIfAbsent(id, i -> {
                Item it = BuiltInRegistries.f_257033_.m_7745_(item);
                // A lookup yielding Items.f_41852_ for a path other than "air" becomes
                // Items.f_42127_; amount 0 still yields a count of 1.
                ItemStack s = new ItemStack(it == Items.f_41852_ && !item.m_135815_().equals("air") ? Items.f_42127_ : it, Math.max(1, amount));
                if (nbt != null) s.m_41751_(nbt.m_6426_()); return s;
            }).m_41777_();
        }
    }
    public static int getBalance(ServerPlayer sp) { return sp.getPersistentData().m_128469_("bb_data").m_128451_("bb_balance"); }
    public static void modifyBalance(ServerPlayer sp, int delta) {
        CompoundTag tag = sp.getPersistentData().m_128469_("bb_data");
        // Clamped at 0: balance 3 with delta -10 stores 0.
        int bal = Math.max(0, tag.m_128451_("bb_balance") + delta); tag.m_128405_("bb_balance", bal);
        // getCompound hands out a loose compound while "bb_data" is absent, so it is stored back.
        sp.getPersistentData().m_128365_("bb_data", tag);
        // Each change is pushed to the affected player.
        ShopNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp), new ShopNetwork.SyncBalancePacket(sp.m_20148_(), bal));
    }
    public static void loadConfig() {
        // Both are emptied before reading, so a reload starts from scratch.
        SERVER_ENTRIES.clear(); ShopEntry.clearCache();
        try {
            if (!Files.exists(CFG)) { Files.createDirectories(CFG.getParent()); try (InputStream in = ShopData.class.getResourceAsStream("/assets/priverel/config/priverel.json")) { Files.copy(in, CFG); } }
            // id keeps counting across categories rather than restarting.
            JsonObject root = JsonParser.parseString(Files.readString(CFG)).getAsJsonObject(); int id = 0; List<ShopCategory> cats = new ArrayList<>();
            for (JsonElement catEl : root.getAsJsonArray("categories")) {
                JsonObject c = catEl.getAsJsonObject(); List<ShopEntry> ents = new ArrayList<>();
                for (JsonElement itemEl : c.getAsJsonArray("entries")) { ShopEntry e = ShopEntry.fromJson(itemEl.getAsJsonObject(), id++); ents.add(e); SERVER_ENTRIES.add(e); }
                cats.add(new ShopCategory(c.get("id").getAsString(), c.get("name").getAsString(), ResourceLocation.parse(c.get("icon").getAsString()), ents));
            } ShopNetwork.syncCategories = cats;
        } catch (Exception ex) { LOGGER.error("Failed to load priverel.json", ex); }
    }
    /**
     * Returns def only when the key is absent.
     */
    private static int val(JsonObject o, String k, int def) { return o.has(k) ? o.get(k).getAsInt() : def; }
}
