package priverel;

import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.client.Minecraft;
import org.junit.jupiter.api.Test;
import priverel.shop.ShopScreen;
import standin.Game;

/** One test a job of shared/JOBS.md, each through the stand-in game as a player runs it. */
class ShopJobsTest {
    private static Game start() throws Exception { return new Game("priverel.PriveRel"); }

    @Test void modLoadsAndTheKeyOpensTheShop() throws Exception {
        Game game = start();
        assertNull(Minecraft.m_91087_().f_91080_);
        game.run("key 80");
        assertInstanceOf(ShopScreen.class, Minecraft.m_91087_().f_91080_);
    }
}
