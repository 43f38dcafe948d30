// Stand-in for Minecraft's Screen: a titled GUI page holding widgets, which get the clicks, keys and typed characters.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    /** The host's part: which modifier keys are held down now. */
    public static boolean shiftDown, altDown, controlDown;
    protected final Component f_96539_;
    public int f_96543_, f_96544_;
    protected Font f_96547_;
    private final List<EditBox> widgets = new ArrayList<>();
    protected Screen(Component title) { this.f_96539_ = title; }
    /** Sets the size and (re)builds the widgets: what setScreen calls. */
    public final void m_6575_(Minecraft mc, int width, int height) { f_96543_ = width; f_96544_ = height; f_96547_ = new Font(); widgets.clear(); m_7856_(); }
    protected void m_7856_() {}
    public boolean m_7043_() { return true; }
    protected <T extends EditBox> T m_142416_(T widget) { widgets.add(widget); return widget; }
    public void m_280273_(GuiGraphics g) { g.m_280509_(0, 0, f_96543_, f_96544_, 0xC0101010); }
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) { for (EditBox w : widgets) w.m_88315_(g, mouseX, mouseY, partialTick); }
    public static boolean m_96638_() { return shiftDown; }
    public static boolean m_96639_() { return altDown; }
    public static boolean m_96637_() { return controlDown; }
    // Esc closes the screen; other keys go to the focused widget.
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256) { Minecraft.m_91087_().m_91152_(null); return true; }
        boolean used = false; for (EditBox w : widgets) used |= w.m_7933_(keyCode, scanCode, modifiers); return used;
    }
    public boolean m_5534_(char c, int modifiers) { boolean used = false; for (EditBox w : widgets) used |= w.m_5534_(c, modifiers); return used; }
    // Every widget hears the click: the one hit takes focus and the others lose it.
    public boolean m_6375_(double x, double y, int button) { boolean hit = false; for (EditBox w : widgets) hit |= w.m_6375_(x, y, button); return hit; }
    public boolean m_6348_(double x, double y, int button) { return false; }
    public boolean m_6050_(double x, double y, double amount) { return false; }
}
