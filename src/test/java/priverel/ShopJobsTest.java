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
}
