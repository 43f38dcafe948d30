// Stand-in for Blaze3D's PoseStack: a stack of 2D translate-and-scale transforms.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

public class PoseStack {
    private final Deque<double[]> stack = new ArrayDeque<>(List.of(new double[] {0, 0, 1}));
    public void m_85836_() { stack.push(stack.peek().clone()); }
    public void m_85837_(double x, double y, double z) { double[] p = stack.peek(); p[0] += x * p[2]; p[1] += y * p[2]; }
    public void m_85841_(float x, float y, float z) { stack.peek()[2] *= x; }
    public void m_85849_() { stack.pop(); }
    /** Where a point drawn at x, y lands on the screen, rounded. */
    public int[] apply(int x, int y) { double[] p = stack.peek(); return new int[] {(int) Math.round(p[0] + x * p[2]), (int) Math.round(p[1] + y * p[2])}; }
}
