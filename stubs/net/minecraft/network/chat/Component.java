// Stand-in for Minecraft's Component: literal or translated text; translations come from the loaded mod's lang file.
package net.minecraft.network.chat;

import java.util.Arrays;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.Map;
import net.minecraft.util.FormattedCharSequence;

public class Component {
    /** The language in use, key to text; the stand-in game fills it from assets/<modid>/lang/en_us.json. */
    public static final Map<String, String> TRANSLATIONS = new HashMap<>();
    private final String text;
    private final boolean translate;
    private final Object[] args;
    private Component(String text, boolean translate, Object[] args) { this.text = text; this.translate = translate; this.args = args; }
    public static Component m_237113_(String text) { return new Component(text, false, new Object[0]); }
    public static Component m_237115_(String key) { return new Component(key, true, new Object[0]); }
    public static Component m_237110_(String key, Object... args) { return new Component(key, true, args); }
    public static Component m_237119_() { return m_237113_(""); }
    // An unknown key shows as itself; %s takes the arguments in turn.
    public String getString() {
        if (!translate) return text;
        String pattern = TRANSLATIONS.getOrDefault(text, text);
        try { return String.format(pattern, Arrays.stream(args).map(a -> a instanceof Component c ? c.getString() : String.valueOf(a)).toArray()); } catch (IllegalFormatException e) { return pattern; }
    }
    public FormattedCharSequence m_7532_() { return new FormattedCharSequence(getString()); }
    @Override public String toString() { return getString(); }
}
