// Stand-in for Minecraft's Mth: the clamps and the lerp the mod calls.
package net.minecraft.util;

public class Mth {
    public static int m_14045_(int value, int min, int max) { return value < min ? min : Math.min(value, max); }
    public static double m_14008_(double value, double min, double max) { return value < min ? min : Math.min(value, max); }
    public static double m_14139_(double delta, double start, double end) { return start + delta * (end - start); }
}
