/*
 * Stand-in for the phone's Micro3D renderer (com.mascotcapsule.micro3d.v3), not rebuilt: it keeps
 * the projection and the transform that the game sets.
 */
package com.mascotcapsule.micro3d.v3;

public class FigureLayout {
    private AffineTrans affine;
    private int zNear, zFar, width, height, centerX, centerY;

    public final void setPerspective(int zNear, int zFar, int width, int height) {
        if (zNear <= 0 || zFar <= zNear || width <= 0 || height <= 0)
            throw new IllegalArgumentException();
        this.zNear = zNear;
        this.zFar = zFar;
        this.width = width;
        this.height = height;
    }

    public final void setCenter(int x, int y) {
        centerX = x;
        centerY = y;
    }

    public final void setAffineTrans(AffineTrans affine) {
        this.affine = affine;
    }
}
