// Stand-in for Minecraft's client: the local player and the open screen, at a GUI size of 640 x 360.
package net.minecraft.client;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    public static final int GUI_WIDTH = 640, GUI_HEIGHT = 360;
    public LocalPlayer f_91074_;
    public Screen f_91080_;
    public static Minecraft m_91087_() { return INSTANCE; }
    // A new screen is initialised at the GUI size; null closes the open one.
    public void m_91152_(Screen screen) { f_91080_ = screen; if (screen != null) screen.m_6575_(this, GUI_WIDTH, GUI_HEIGHT); }
}
