/*
 * Drives the shop end to end through Game, whose run method takes text commands (key, click, type,
 * scroll, hold, give, draw, inv) and returns text, so each test asserts on the lines a draw
 * records or on the inventory dump. Every test begins with start(), because the config file and
 * ShopScreen's static Favorites and Recents lists otherwise carry over between tests in one JVM.
 * ShopRulesTest reuses start() and the button constants below through a static import.
 */
package priverel;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import net.minecraft.client.Minecraft;
import org.junit.jupiter.api.Test;
import priverel.network.ShopNetwork;
import priverel.shop.ShopData;
import priverel.shop.ShopScreen;
import standin.Game;

/**
 * One test a job of shared/JOBS.md, each through the stand-in game as a player runs it, with the default config.
 * Positions are those of the shop as it opens on the 640 x 360 GUI: rows of Stone (y 114), Oak Log (148), Diamond (208)
 * and Iron Ingot (242); a row's buy button spans x 397-441 and its sell button 445-489, from y + 7 to y + 27.
 */
class ShopJobsTest {
    /**
     * Each click hits the middle of a button: x 419 is the centre of the buy span 397-441 and 467
     * of the sell span 445-489; y 225 is the centre of Diamond's band 215-235 (208 + 7 to 208 +
     * 27), and 131 of Stone's band 121-141.
     */
    static final String BUY_DIAMOND = "click 419 225", SELL_DIAMOND = "click 467 225", SELL_STONE = "click 467 131";

    /** A fresh start: the default config, and no Favorites or Recents left by an earlier game in this JVM. */
    static Game start() throws Exception {
        // With the file gone, the next Game writes the config afresh, which
        // firstStartWritesAndReadsTheDefaultConfig compares byte for byte with the bundled one.
        Files.deleteIfExists(ShopData.CFG);
        // Both fields are static on ShopScreen, so they outlive a Game; they are reached through
        // reflection with setAccessible, and get(null) works only because they are static.
        for (String name : new String[] {"FAVORITES", "RECENTS"}) { Field f = ShopScreen.class.getDeclaredField(name); f.setAccessible(true); ((Collection<?>) f.get(null)).clear(); }
        // Loads the mod by its class name; configRulesAndTheShopArrivesWhole calls this
        // constructor directly so that its own config file is kept.
        return new Game("priverel.PriveRel");
    }

    /** Opens the shop and waits out its 150 ms open animation, so that drawn positions are the clicked ones. */
    static Game open(Game game) throws Exception { game.run("key 80"); Thread.sleep(200); return game; }

    /**
     * f_91080_ is the client's open screen, null until key 80 (P in GLFW's codes) is pressed.
     */
    @Test void modLoadsAndTheKeyOpensTheShop() throws Exception {
        Game game = start();
        assertNull(Minecraft.m_91087_().f_91080_);
        game.run("key 80");
        assertInstanceOf(ShopScreen.class, Minecraft.m_91087_().f_91080_);
    }

    @Test void firstStartWritesAndReadsTheDefaultConfig() throws Exception {
        String shown = open(start()).run("draw 320 180");
        assertArrayEquals(ShopData.class.getResourceAsStream("/assets/priverel/config/priverel.json").readAllBytes(), Files.readAllBytes(ShopData.CFG));
        assertTrue(shown.contains("text \"Blocks\" at 196,96"), shown);
        // Stone's item is drawn 9 px below its row's y 114, and its count of 16 is the batch size
        // of the default config.
        assertTrue(shown.contains("item minecraft:stone at 200,123") && shown.contains("count 16 at 200,123"), shown);
    }

    @Test void joiningPlayerGetsTheCategoriesAndTheirBalance() throws Exception {
        // The client fields are set to wrong values first, so the asserts show that joining itself
        // replaced them: three categories and a balance of 0.
        ShopData.CLIENT_CATEGORIES = new ArrayList<>(); ShopData.CLIENT_BALANCE = 99;
        start();
        assertEquals(3, ShopData.CLIENT_CATEGORIES.size());
        assertEquals(ShopNetwork.syncCategories, ShopData.CLIENT_CATEGORIES);
        assertEquals(0, ShopData.CLIENT_BALANCE);
    }

    @Test void browseShowsSidebarEntriesBalanceHintsAndTooltips() throws Exception {
        Game game = open(start());
        // The mouse at 205,128 lies on Stone's item, whose tooltip is drawn at the mouse position.
        String shown = game.run("draw 205 128");
        // Diamond's row (y 208) shows buy 100$ and sell 50$; the empty star ☆ marks a row not in
        // Favorites, and 0$ is the starting balance.
        for (String part : new String[] {"item minecraft:nether_star at 150,78", "item minecraft:clock at 150,118", "text \"Ores\" at 196,190", "text \"Diamond\" at 222,221",
                "text \"100$\" at 407,222", "text \"50$\" at 458,222", "text \"☆\" at 382,220", "text \"0$\" at 483,62", "text \"Shift: a stack", "tooltip \"Stone\" at 205,128"})
            assertTrue(shown.contains(part), part + " in\n" + shown);
        // Hovering the sidebar at 150,200 gives the category name as a tooltip.
        assertTrue(game.run("draw 150 200").contains("tooltip \"Ores\" at 150,200"));
    }

    @Test void sellThenBuyWithTheMoney() throws Exception {
        Game game = start(); game.run("give minecraft:diamond 2"); open(game);
        // Each sale of one Diamond earns 50$: 2 held become 1 with balance 50, then none with
        // balance 100, when inv prints only the data line that holds bb_balance.
        game.run(SELL_DIAMOND);
        assertEquals("slot 0: 1 minecraft:diamond\ndata: {bb_data:{bb_balance:50}}\n", game.run("inv"));
        game.run(SELL_DIAMOND);
        assertEquals("data: {bb_data:{bb_balance:100}}\n", game.run("inv"));
        // Buying one costs 100$, the whole balance, leaving 0.
        game.run(BUY_DIAMOND);
        assertEquals("slot 0: 1 minecraft:diamond\ndata: {bb_data:{bb_balance:0}}\n", game.run("inv"));
    }

    @Test void shiftShowsAStackOfBatchesAndAltSellsAllHeld() throws Exception {
        Game game = start(); game.run("give minecraft:stone 40"); open(game);
        // Shift shows four batches of 16 Stone as 64, priced 4 × 8$ = 32$ to buy and 4 × 4$ = 16$
        // to sell.
        String shown = game.run("draw 320 180 shift");
        assertTrue(shown.contains("count 64 at 200,123") && shown.contains("text \"32$\"") && shown.contains("text \"16$\""), shown);
        // Alt sells the whole batches held: 40 Stone is two batches, so 32 go for 2 × 4$ = 8$ and
        // 8 stay.
        game.run(SELL_STONE + " alt");
        assertEquals("slot 0: 8 minecraft:stone\ndata: {bb_data:{bb_balance:8}}\n", game.run("inv"));
    }

    @Test void ctrlClickOpensTheQuantityPopupAndEnterSendsIt() throws Exception {
        Game game = start(); game.run("give minecraft:diamond 5"); open(game);
        game.run(SELL_DIAMOND + " ctrl");
        // These three popup clicks leave the quantity at 2, as the label Sell for 100$ (2 × 50$)
        // shows.
        game.run("click 370 177"); game.run("click 370 177"); game.run("click 270 177");
        assertTrue(game.run("draw 320 180").contains("text \"Sell for 100$\""));
        // Key 257 is Enter in GLFW's codes; it sends the sale, so 5 Diamonds become 3, and the
        // popup closes.
        game.run("key 257");
        assertEquals("slot 0: 3 minecraft:diamond\ndata: {bb_data:{bb_balance:100}}\n", game.run("inv"));
        assertFalse(game.run("draw 320 180").contains("Sell for"));
    }

    @Test void searchFiltersByNameAndHidesFavoritesAndRecents() throws Exception {
        Game game = open(start());
        // The click at 280,67 focuses the search box before typing; dia matches Diamond and
        // Diamond Pickaxe by name.
        game.run("click 280 67"); game.run("type dia");
        String shown = game.run("draw 320 180");
        assertTrue(shown.contains("text \"Diamond\"") && shown.contains("text \"Diamond Pickaxe\""), shown);
        assertFalse(shown.contains("Stone") || shown.contains("nether_star") || shown.contains("clock"), shown);
        // Key 259 is Backspace; three presses empty the three-letter query and the nether star
        // icon comes back.
        for (int i = 0; i < 3; i++) game.run("key 259");
        assertTrue(game.run("draw 320 180").contains("item minecraft:nether_star"));
    }

    @Test void sortCyclesAndRecentsKeepTheirOrder() throws Exception {
        Game game = start(); game.run("give minecraft:stone 16"); game.run("give minecraft:oak_log 4"); open(game);
        // Selling Stone, then Oak Log (467,165, the middle of its band 155-175) puts both in
        // Recents with Oak Log newest.
        game.run(SELL_STONE); game.run("click 467 165");
        // Two clicks on the sort button at 420,67 set Z-A, so Stone is drawn above Oak Log.
        game.run("click 420 67"); game.run("click 420 67");
        String blocks = game.run("draw 320 180");
        assertTrue(blocks.contains("text \"Z-A\"") && blocks.indexOf("\"Stone\"") < blocks.indexOf("\"Oak Log\""), blocks);
        // Scrolling 5 at the list reaches Recents, where Oak Log stays first although Z-A would
        // put it last.
        game.run("scroll 320 180 5");
        String recents = game.run("draw 320 180");
        assertTrue(recents.contains("text \"Recents\" at 196,96") && recents.indexOf("\"Oak Log\"") < recents.indexOf("\"Stone\""), recents);
        // Three more clicks, five in all, bring the label to ↑↓.
        game.run("click 420 67"); game.run("click 420 67"); game.run("click 420 67");
        assertTrue(game.run("draw 320 180").contains("text \"↑↓\""));
    }

    @Test void starAddsToFavoritesAndTheViewStays() throws Exception {
        Game game = open(start());
        // 385,131 hits Stone's star, drawn at 382,126 in its row; afterwards the star is filled
        // and Stone is still the first row in view.
        game.run("click 385 131");
        String shown = game.run("draw 320 180");
        assertTrue(shown.contains("text \"★\" at 382,126") && shown.contains("item minecraft:stone at 200,123"), shown);
        // Stone is now also the first row under the Favorites header.
        game.run("scroll 320 180 5");
        shown = game.run("draw 320 180");
        assertTrue(shown.contains("text \"Favorites\" at 196,96") && shown.contains("item minecraft:stone at 200,123"), shown);
    }

    @Test void eachTradeGoesFirstInRecents() throws Exception {
        Game game = start(); game.run("give minecraft:diamond 1"); game.run("give minecraft:iron_ingot 1"); open(game);
        // 259 is the middle of the Iron Ingot row's band 249-269; the sold Iron Ingot then leads
        // Recents at y 123 and the earlier Diamond sits one row, 34 px, lower at 157.
        game.run(SELL_DIAMOND); game.run("click 443 259");
        game.run("scroll 320 180 5");
        String shown = game.run("draw 320 180");
        assertTrue(shown.contains("text \"Recents\" at 196,96") && shown.contains("item minecraft:iron_ingot at 200,123") && shown.contains("item minecraft:diamond at 200,157"), shown);
    }

    @Test void sidebarGlidesWheelAndScrollbarScroll() throws Exception {
        Game game = open(start());
        // Clicking the sidebar at 150,240 moves the list so the Ores header rises from 190 to 113.
        game.run("click 150 240");
        assertTrue(game.run("draw 320 180").contains("text \"Ores\" at 196,113"));
        // The wheel then returns the header to 190.
        game.run("scroll 320 180 2");
        assertTrue(game.run("draw 320 180").contains("text \"Ores\" at 196,190"));
        // Holding at 500,100 drags the scrollbar, which puts the header at 112.
        game.run("hold 500 100");
        assertTrue(game.run("draw 500 300").contains("text \"Ores\" at 196,112"));
    }

    @Test void escClosesThePopupFirstThenTheShop() throws Exception {
        Game game = open(start());
        game.run(BUY_DIAMOND + " ctrl");
        assertTrue(game.run("draw 320 180").contains("text \"Buy Diamond\""));
        // Key 256 is Escape: the first press closes only the Buy Diamond popup and leaves the shop
        // open; the second closes the screen.
        game.run("key 256");
        assertFalse(game.run("draw 320 180").contains("Buy Diamond"));
        assertNotNull(Minecraft.m_91087_().f_91080_);
        game.run("key 256");
        assertNull(Minecraft.m_91087_().f_91080_);
    }
}
