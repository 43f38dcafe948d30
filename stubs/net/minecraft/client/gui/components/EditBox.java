// Stand-in for Minecraft's EditBox: a one-line text field; typing appends at the end and Backspace removes the last character.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import java.util.function.Predicate;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox {
    private final Font font;
    private int x, y, width, height, maxLength = 32;
    private boolean visible = true, focused, bordered = true;
    private String value = "";
    private Component hint;
    private Consumer<String> responder;
    private Predicate<String> filter = s -> true;
    public EditBox(Font font, int x, int y, int width, int height, Component message) { this.font = font; this.x = x; this.y = y; this.width = width; this.height = height; }
    public void m_94199_(int maxLength) { this.maxLength = maxLength; }
    public void m_94182_(boolean bordered) { this.bordered = bordered; }
    /**
     * The colour is ignored here; the game's EditBox uses it as the text colour.
     */
    public void m_94202_(int color) {}
    public void m_257771_(Component hint) { this.hint = hint; }
    public void m_94151_(Consumer<String> responder) { this.responder = responder; }
    public void m_94153_(Predicate<String> filter) { this.filter = filter; }
    public void m_94194_(boolean visible) { this.visible = visible; }
    // A text that fails the filter is refused; a longer one is cut to the max length. The responder hears every set.
    public void m_94144_(String text) {
        if (!filter.test(text)) return;
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        if (responder != null) responder.accept(value);
    }
    public String m_94155_() { return value; }
    public void m_93692_(boolean focused) { this.focused = focused; }
    public boolean m_93696_() { return focused; }
    public void m_252865_(int x) { this.x = x; }
    public void m_253211_(int y) { this.y = y; }
    public void m_93674_(int width) { this.width = width; }
    public boolean m_6375_(double mx, double my, int button) {
        if (!visible) return false;
        boolean inside = mx >= x && mx < x + width && my >= y && my < y + height;
        focused = inside; return inside;
    }
    private boolean editable() { return visible && focused; }
    public boolean m_5534_(char c, int modifiers) { if (!editable() || value.length() >= maxLength) return false; m_94144_(value + c); return true; }
    /**
     * Only Backspace edits here; the game's box also handles Delete, the arrow keys, Home, End and
     * Ctrl shortcuts.
     */
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) { if (!editable() || keyCode != 259 || value.isEmpty()) return false; m_94144_(value.substring(0, value.length() - 1)); return true; }
    // The text, or the hint while the box is empty and not focused.
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        if (!visible) return;
        String text = value.isEmpty() && !focused && hint != null ? hint.getString() : value;
        g.m_280056_(font, text, bordered ? x + 4 : x, bordered ? y + (height - 8) / 2 : y, 0xE0E0E0, true);
    }
}
