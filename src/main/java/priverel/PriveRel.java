/*
 * Wires the mod into Forge's mod and game event buses. Common setup registers the network channel
 * and then queues the shop config load, and the client registers the open-shop key mapping. Each
 * client tick end checks that key to show a ShopScreen, and each server player's login gets that
 * player's category list and balance. ShopNetwork.register must run before any CHANNEL.send, which
 * the setup listener ensures ahead of logins.
 */
package priverel;

import priverel.network.ShopNetwork;
import priverel.shop.ShopData;
import priverel.shop.ShopScreen;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.network.PacketDistributor;

@Mod("priverel")
public class PriveRel {
    public static final String MODID = "priverel";
    // KeyMapping is client-only, so the mapping is made when the client registers it, not when a
    // dedicated server loads this class.
    public static KeyMapping OPEN_SHOP;

    public PriveRel(FMLJavaModLoadingContext context) {
        var modBus = context.getModEventBus();
        // register runs inside the listener, while loadConfig is deferred through enqueueWork.
        modBus.addListener((FMLCommonSetupEvent e) -> { ShopNetwork.register(); e.enqueueWork(ShopData::loadConfig); });
        // OPEN_SHOP stays null until this lambda runs, and the tick listener below reads it.
        modBus.addListener((RegisterKeyMappingsEvent e) -> e.register(OPEN_SHOP = new KeyMapping("key.priverel.open_shop", 80, "key.categories.priverel")));
        var forgeBus = MinecraftForge.EVENT_BUS;
        // Only at END phase with mc.f_91074_ set; each pass while OPEN_SHOP.m_90859_() is true
        // sets a fresh ShopScreen.
        forgeBus.addListener((TickEvent.ClientTickEvent e) -> { Minecraft mc = Minecraft.m_91087_(); if (e.phase == TickEvent.Phase.END && mc.f_91074_ != null) while (OPEN_SHOP.m_90859_()) mc.m_91152_(new ShopScreen()); });
        // Categories come from whatever loadConfig last stored in syncCategories, which is the
        // initial empty list if it never finished.
        forgeBus.addListener((PlayerEvent.PlayerLoggedInEvent e) -> { if (e.getEntity() instanceof ServerPlayer sp) { ShopNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp), new ShopNetwork.SyncShopPacket(ShopNetwork.syncCategories)); ShopNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp), new ShopNetwork.SyncBalancePacket(sp.m_20148_(), ShopData.getBalance(sp))); } });
    }
}
