// Stand-in for Minecraft's GuiGraphics: instead of painting, it records each text, item, count and tooltip drawn
// inside the active scissor area, at its place on the screen; fills are not recorded.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.stream.Collectors;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    /** What this frame shows, a line a draw. */
    public final List<String> shown = new ArrayList<>();
    private final PoseStack pose = new PoseStack();
    private final Deque<int[]> scissors = new ArrayDeque<>();

    private void show(String what, int x, int y) {
        int[] p = pose.apply(x, y), s = scissors.peek();
        if (s == null || (p[0] >= s[0] && p[0] < s[2] && p[1] >= s[1] && p[1] < s[3])) shown.add(what + " at " + p[0] + "," + p[1]);
    }
    public PoseStack m_280168_() { return pose; }
    public void m_280509_(int x1, int y1, int x2, int y2, int color) {}
    public void m_280480_(ItemStack stack, int x, int y) { if (!stack.m_41619_()) show("item " + stack.m_41720_(), x, y); }
    // As in the game, a count of one is not written.
    public void m_280370_(Font font, ItemStack stack, int x, int y) { if (!stack.m_41619_() && stack.m_41613_() != 1) show("count " + stack.m_41613_(), x, y); }
    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) { show("text \"" + text + "\"", x, y); return x + font.m_92895_(text); }
    public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) { return m_280056_(font, text.getString(), x, y, color, shadow); }
    public void m_280588_(int x1, int y1, int x2, int y2) { scissors.push(new int[] {x1, y1, x2, y2}); }
    public void m_280618_() { scissors.pop(); }
    public void m_280245_(Font font, List<FormattedCharSequence> lines, int x, int y) { show("tooltip \"" + lines.stream().map(FormattedCharSequence::text).collect(Collectors.joining("\" \"")) + "\"", x, y); }
    public void m_280153_(Font font, ItemStack stack, int x, int y) { show("tooltip \"" + stack.m_41786_().getString() + "\"", x, y); }
}
