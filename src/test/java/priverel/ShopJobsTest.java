package priverel;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import net.minecraft.client.Minecraft;
import org.junit.jupiter.api.Test;
import priverel.shop.ShopData;
import priverel.shop.ShopScreen;
import standin.Game;

/** One test a job of shared/JOBS.md, each through the stand-in game as a player runs it. */
class ShopJobsTest {
    static Game start() throws Exception { return new Game("priverel.PriveRel"); }

    /** Opens the shop and waits out its 150 ms open animation, so that drawn positions are the clicked ones. */
    static Game open(Game game) throws Exception { game.run("key 80"); Thread.sleep(200); return game; }

    @Test void modLoadsAndTheKeyOpensTheShop() throws Exception {
        Game game = start();
        assertNull(Minecraft.m_91087_().f_91080_);
        game.run("key 80");
        assertInstanceOf(ShopScreen.class, Minecraft.m_91087_().f_91080_);
    }

    @Test void firstStartWritesAndReadsTheDefaultConfig() throws Exception {
        Files.deleteIfExists(ShopData.CFG);
        String shown = open(start()).run("draw 320 180");
        assertArrayEquals(ShopData.class.getResourceAsStream("/assets/priverel/config/priverel.json").readAllBytes(), Files.readAllBytes(ShopData.CFG));
        assertTrue(shown.contains("text \"Blocks\" at 196,96"), shown);
        assertTrue(shown.contains("item minecraft:stone at 200,123") && shown.contains("count 16 at 200,123"), shown);
    }

    // The Diamond row (buy 100, sell 50) as the shop opens: its buy button at x 397-441, sell at 445-489, y 215-235.
    static final String BUY_DIAMOND = "click 419 225", SELL_DIAMOND = "click 467 225";

    @Test void sellThenBuyWithTheMoney() throws Exception {
        Game game = start(); game.run("give minecraft:diamond 2"); open(game);
        game.run(SELL_DIAMOND);
        assertEquals("slot 0: 1 minecraft:diamond\ndata: {bb_data:{bb_balance:50}}\n", game.run("inv"));
        game.run(SELL_DIAMOND);
        assertEquals("data: {bb_data:{bb_balance:100}}\n", game.run("inv"));
        game.run(BUY_DIAMOND);
        assertEquals("slot 0: 1 minecraft:diamond\ndata: {bb_data:{bb_balance:0}}\n", game.run("inv"));
    }
}
