/*
 * Checks the trade rules, config loading and syncing beneath the GUI tests. Most tests skip the
 * screen, send ActionPackets straight through ShopNetwork.CHANNEL with act(), and compare the
 * inventory dump before and after. Others reach ShopScreen's Recents through reflection or write
 * their own config file before building a Game.
 */
package priverel;

import static org.junit.jupiter.api.Assertions.*;
import static priverel.ShopJobsTest.*;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.List;
import java.util.UUID;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;
import priverel.network.ShopNetwork;
import priverel.shop.ShopData;
import priverel.shop.ShopScreen;
import standin.Game;

/** The rules the jobs rest on. Default config ids: 0 Stone (16 for 8$/4$), 2 Diamond (100$/50$), 3 Iron Ingot (sell only), 4 Diamond Pickaxe (buy only). */
class ShopRulesTest {
    /**
     * Sends the request the shop screen would send; entryId is the config id and itemCount is in
     * items, not batches.
     */
    private static void act(int entryId, boolean isBuy, int itemCount) { ShopNetwork.CHANNEL.sendToServer(new ShopNetwork.ActionPacket(entryId, isBuy, itemCount)); }

    @Test void requestsRoundDownToWholeBatches() throws Exception {
        Game game = start(); game.run("give minecraft:stone 50");
        act(0, false, 40);
        // 40 Stone is 2 batches of 16, so 32 are sold: 50 - 32 = 18 left and 2 × 4$ = 8$ earned.
        assertEquals("slot 0: 18 minecraft:stone\ndata: {bb_data:{bb_balance:8}}\n", game.run("inv"));
        // 15 is under one batch of 16, so both the sell and the buy round to zero and change
        // nothing.
        act(0, false, 15); act(0, true, 15);
        assertEquals("slot 0: 18 minecraft:stone\ndata: {bb_data:{bb_balance:8}}\n", game.run("inv"));
    }

    @Test void refusedRequestsChangeNothing() throws Exception {
        // 99 is 1$ short of Diamond's 100$ price; holding the pickaxe means act(4, false, 1) is
        // refused only for its missing sell price.
        Game game = start(); game.run("give minecraft:diamond_pickaxe 1"); ShopData.modifyBalance(game.player, 99);
        String before = game.run("inv");
        act(2, true, 1);   // balance short
        act(2, false, 1);  // no diamond held
        act(3, true, 1);   // iron has no buy price
        act(4, false, 1);  // the pickaxe has no sell price
        act(6, true, 1); act(-1, true, 1);  // ids out of range
        assertEquals(before, game.run("inv"));
        // 2240 dirt is 35 full stacks of 64, which with the pickaxe fill every slot; the balance
        // is now 1099, enough for a Diamond, so only the lack of room refuses the buy.
        game.run("give minecraft:dirt 2240"); ShopData.modifyBalance(game.player, 1000);
        before = game.run("inv");
        act(2, true, 1);   // no room: the pickaxe and 35 stacks of dirt fill every slot
        assertEquals(before, game.run("inv"));
    }

    @Test void altBuyTakesTheLesserOfAffordableAndRoom() throws Exception {
        // Dirt fills slots 0-34 and the 62 Diamonds sit in slot 35, leaving room for 2; 1000$
        // affords 10, so alt buys min(10, 2) = 2 and the balance drops by 200 to 800.
        Game game = start(); game.run("give minecraft:dirt 2240"); game.run("give minecraft:diamond 62"); ShopData.modifyBalance(game.player, 1000); open(game);
        game.run(BUY_DIAMOND + " alt");
        assertTrue(game.run("inv").endsWith("slot 35: 64 minecraft:diamond\ndata: {bb_data:{bb_balance:800}}\n"));
    }

    @Test void popupClampsTypedQuantityAndEmptyBoxToTheMinimum() throws Exception {
        Game game = start(); game.run("give minecraft:diamond 3"); open(game);
        // Typing 9 with only 3 Diamonds held shows 3 in the box, worth 3 × 50$ = 150$.
        game.run(SELL_DIAMOND + " ctrl"); game.run("type 9");
        String shown = game.run("draw 320 180");
        assertTrue(shown.contains("text \"3\" at 290,172") && shown.contains("text \"Sell for 150$\""), shown);
        // Backspace empties the box and the click at 320,217 confirms; an empty box sells the
        // minimum of 1, so 3 become 2 and the balance is 50.
        game.run("key 259"); game.run("click 320 217");
        assertEquals("slot 0: 2 minecraft:diamond\ndata: {bb_data:{bb_balance:50}}\n", game.run("inv"));
    }

    @Test void configRulesAndTheShopArrivesWhole() throws Exception {
        // The file is written before the Game is built, so the first load reads it instead of
        // writing the default.
        Files.createDirectories(ShopData.CFG.getParent());
        // Apple has no amount or prices, gold has unparsable nbt, and the gizmo's item comes from
        // a namespace the item registry does not know, with single-quoted SNBT.
        Files.writeString(ShopData.CFG, "{\"categories\": [{\"id\": \"a\", \"name\": \"A\", \"icon\": \"minecraft:apple\", \"entries\": [{\"item\": \"minecraft:apple\"}, {\"item\": \"minecraft:gold_ingot\", \"amount\": 2, \"buy_price\": 5, \"nbt\": \"{bad\"}]},"
                + " {\"id\": \"b\", \"name\": \"B\", \"icon\": \"othermod:gizmo\", \"entries\": [{\"item\": \"othermod:gizmo\", \"sell_price\": 3, \"nbt\": \"{Damage:3,display:{Name:'Shiny'}}\"}]}]}");
        new Game("priverel.PriveRel");
        List<ShopData.ShopEntry> entries = ShopData.SERVER_ENTRIES;
        // Ids run on across categories, 0 and 1 in a and 2 in b, so b's first entry has id 2.
        assertEquals(List.of(0, 1, 2), entries.stream().map(ShopData.ShopEntry::id).toList());
        assertEquals(2, ShopNetwork.syncCategories.get(1).entries().get(0).id());
        ShopData.ShopEntry apple = entries.get(0), gold = entries.get(1), gizmo = entries.get(2);
        // A missing amount becomes 1, and a missing price means that side cannot be traded.
        assertTrue(apple.amount() == 1 && !apple.canBuy() && !apple.canSell() && gold.canBuy());
        // Bad nbt becomes null while the entry itself is kept.
        assertNull(gold.nbt());
        // Single and double quotes parse to the same tag.
        assertEquals(TagParser.m_129359_("{Damage:3,display:{Name:\"Shiny\"}}"), gizmo.nbt());
        assertEquals("Barrier", gizmo.getStack().m_41786_().getString());
        assertEquals(ShopNetwork.syncCategories, ShopData.CLIENT_CATEGORIES);
        // The client holds an equal list that is not the server's own object.
        assertNotSame(ShopNetwork.syncCategories, ShopData.CLIENT_CATEGORIES);

        List<ShopData.ShopCategory> loaded = ShopNetwork.syncCategories;
        // A truncated file fails to load, and the categories already loaded stay as the same list
        // object.
        Files.writeString(ShopData.CFG, "{\"categories\": [");
        ShopData.loadConfig();
        assertSame(loaded, ShopNetwork.syncCategories);
    }

    @Test void balancePacketForAnotherPlayerIsIgnored() throws Exception {
        Game game = start();
        // The packet names a random UUID rather than the player's, so the client's balance stays
        // 0.
        ShopNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> game.player), new ShopNetwork.SyncBalancePacket(UUID.randomUUID(), 500));
        assertEquals(0, ShopData.CLIENT_BALANCE);
    }

    @Test void recentsKeepOneEntryPerIdNewestFirstAtMostTwenty() throws Exception {
        start();
        // registerTransaction is reached through reflection, on a screen that is never opened.
        Method register = ShopScreen.class.getDeclaredMethod("registerTransaction", ShopData.ShopEntry.class); register.setAccessible(true);
        ShopScreen screen = new ShopScreen(); ResourceLocation apple = ResourceLocation.parse("apple");
        // Ids 0 to 20 are 21 trades, one over the cap of 20, so id 0 drops out; repeating id 5
        // moves it to the front instead of adding a second copy.
        for (int id = 0; id <= 20; id++) register.invoke(screen, new ShopData.ShopEntry(id, apple, 1, 1, 1, null));
        register.invoke(screen, new ShopData.ShopEntry(5, apple, 1, 1, 1, null));
        Field field = ShopScreen.class.getDeclaredField("RECENTS"); field.setAccessible(true);
        List<Integer> ids = ((List<?>) field.get(null)).stream().map(e -> ((ShopData.ShopEntry) e).id()).toList();
        assertEquals(List.of(5, 20, 19, 18, 17, 16, 15, 14, 13, 12, 11, 10, 9, 8, 7, 6, 4, 3, 2, 1), ids);
    }
}
