// Stand-in for Minecraft's KeyMapping: a named key whose presses wait to be consumed.
package net.minecraft.client;

public class KeyMapping {
    public final int keyCode;
    private int clicks;
    public KeyMapping(String name, int keyCode, String category) { this.keyCode = keyCode; }
    /** The host's part: a press of this mapping's key. */
    public void click() { clicks++; }
    public boolean m_90859_() { if (clicks == 0) return false; clicks--; return true; }
}
