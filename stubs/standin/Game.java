// Stand-in for the game itself: loads one mod, signs one player in, and runs typed commands as keys, mouse and /give.
package standin;

import com.google.gson.JsonParser;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.items.ItemHandlerHelper;
import net.minecraftforge.network.simple.SimpleChannel;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;

public class Game {
    public static final String USAGE = "commands: key CODE | type TEXT | click X Y | hold X Y | release X Y | scroll X Y AMOUNT | draw X Y [FRAMES] | give ITEM COUNT | inv; any may end with shift, ctrl, alt";
    private final Minecraft mc = Minecraft.m_91087_();
    public final ServerPlayer player;
    private final List<KeyMapping> keyMappings;

    public static void main(String[] args) throws Exception {
        Game game = new Game(args[0]);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) System.out.print(game.run(line));
    }

    /** Loads the mod as the game does, then signs one player in. */
    public Game(String modClassName) throws Exception {
        Class<?> modClass = Class.forName(modClassName);
        String modId = modClass.getAnnotation(Mod.class).value();
        // Only en_us is read, unlike the real game, which loads the chosen language over the en_us
        // entries.
        try (InputStream lang = modClass.getResourceAsStream("/assets/" + modId + "/lang/en_us.json")) {
            if (lang != null) JsonParser.parseReader(new InputStreamReader(lang, StandardCharsets.UTF_8)).getAsJsonObject().entrySet().forEach(e -> Component.TRANSLATIONS.put(e.getKey(), e.getValue().getAsString()));
        }
        IEventBus modBus = BusBuilder.builder().build();
        modClass.getConstructor(FMLJavaModLoadingContext.class).newInstance(new FMLJavaModLoadingContext(modBus));
        keyMappings = modBus.post(new RegisterKeyMappingsEvent()).registered;
        modBus.post(new FMLCommonSetupEvent()).queued.forEach(Runnable::run);
        // The integrated server and the client hold one player under one id, sharing one inventory.
        UUID id = UUID.randomUUID(); Inventory inventory = new Inventory();
        player = new ServerPlayer(id, inventory); SimpleChannel.connectedPlayer = player;
        mc.m_91152_(null); mc.f_91074_ = new LocalPlayer(id, inventory);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    /** Runs one command line, then one client tick; returns what the command prints. */
    public String run(String line) {
        List<String> words = Arrays.asList(line.trim().split("\\s+"));
        int end = words.size();
        while (end > 1 && List.of("shift", "ctrl", "alt").contains(words.get(end - 1))) end--;
        List<String> mods = words.subList(end, words.size());
        Screen.shiftDown = mods.contains("shift"); Screen.controlDown = mods.contains("ctrl"); Screen.altDown = mods.contains("alt");
        String out;
        try { out = command(words.subList(0, end)); }
        catch (NumberFormatException | IndexOutOfBoundsException e) { out = USAGE + "\n"; }
        finally { Screen.shiftDown = Screen.controlDown = Screen.altDown = false; }
        // Each command line gives exactly one client tick, START then END, whereas the real game
        // ticks twenty times a second whatever the input.
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        return out;
    }

    private String command(List<String> w) {
        Screen screen = mc.f_91080_;
        String name = w.get(0);
        if (name.equals("give")) { ItemHandlerHelper.giveItemToPlayer(player, new ItemStack(BuiltInRegistries.f_257033_.m_7745_(ResourceLocation.parse(w.get(1))), Integer.parseInt(w.get(2)))); return ""; }
        if (name.equals("inv")) {
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < 36; i++) { ItemStack s = player.m_150109_().f_35974_.get(i); if (!s.m_41619_()) b.append("slot ").append(i).append(": ").append(s).append('\n'); }
            return b.append("data: ").append(player.getPersistentData()).append('\n').toString();
        }
        if (name.equals("key")) {
            int code = Integer.parseInt(w.get(1));
            if (screen != null) screen.m_7933_(code, 0, 0); else keyMappings.stream().filter(k -> k.keyCode == code).forEach(KeyMapping::click);
            return "";
        }
        if (!List.of("type", "click", "hold", "release", "scroll", "draw").contains(name)) return USAGE + "\n";
        if (screen == null) return "no screen is open\n";
        if (name.equals("type")) { String.join(" ", w.subList(1, w.size())).chars().forEach(c -> screen.m_5534_((char) c, 0)); return ""; }
        int x = Integer.parseInt(w.get(1)), y = Integer.parseInt(w.get(2));
        switch (name) {
            case "click" -> { screen.m_6375_(x, y, 0); screen.m_6348_(x, y, 0); }
            case "hold" -> screen.m_6375_(x, y, 0);
            case "release" -> screen.m_6348_(x, y, 0);
            case "scroll" -> screen.m_6050_(x, y, Double.parseDouble(w.get(3)));
            default -> {
                GuiGraphics g = null;
                // The partial tick is always 1 here, whereas the real game passes the fraction of
                // a tick elapsed since the last one.
                for (int i = 0, frames = w.size() > 3 ? Integer.parseInt(w.get(3)) : 60; i < frames; i++) { g = new GuiGraphics(); screen.m_88315_(g, x, y, 1f); }
                return g == null ? "" : String.join("\n", g.shown) + "\n";
            }
        }
        return "";
    }
}
