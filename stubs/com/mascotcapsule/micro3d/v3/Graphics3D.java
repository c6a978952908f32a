/*
 * Stand-in for the phone's Micro3D renderer (com.mascotcapsule.micro3d.v3), which cannot be had
 * here and is not rebuilt: it keeps the bind/release protocol of a frame and draws nothing.
 */
package com.mascotcapsule.micro3d.v3;

import javax.microedition.lcdui.Graphics;

public class Graphics3D {
    private Graphics target;

    /** Starts drawing into g; a second bind before release is an error. */
    public final void bind(Graphics g) {
        if (g == null)
            throw new NullPointerException();
        if (target != null)
            throw new IllegalStateException("already bound");
        target = g;
    }

    /** Ends drawing into g. */
    public final void release(Graphics g) {
        if (g != target)
            throw new IllegalArgumentException("not bound to this Graphics");
        target = null;
    }

    /** Hands what was rendered to the bound Graphics. */
    public final void flush() {
        checkBound();
    }

    public final void renderFigure(Figure figure, int x, int y, FigureLayout layout, Effect3D effect) {
        checkBound();
        if (figure == null || layout == null || effect == null)
            throw new NullPointerException();
    }

    public final void renderPrimitives(Texture texture, int x, int y, FigureLayout layout, Effect3D effect,
            int command, int numPrimitives, int[] vertexCoords, int[] normals, int[] textureCoords, int[] colors) {
        checkBound();
        if (layout == null || effect == null || vertexCoords == null || textureCoords == null)
            throw new NullPointerException();
        if (numPrimitives <= 0 || numPrimitives >= 256)
            throw new IllegalArgumentException("primitive count " + numPrimitives);
    }

    private void checkBound() {
        if (target == null)
            throw new IllegalStateException("not bound");
    }
}
