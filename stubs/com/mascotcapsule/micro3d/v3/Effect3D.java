/*
 * Stand-in for the phone's Micro3D renderer (com.mascotcapsule.micro3d.v3), not rebuilt: the light,
 * shading and sphere map used to draw.
 */
package com.mascotcapsule.micro3d.v3;

public class Effect3D {
    private Light light;
    private int shading;
    private boolean transparency;
    private Texture sphereMap;

    public Effect3D(Light light, int shading, boolean transparency, Texture sphereMap) {
        this.light = light;
        this.shading = shading;
        this.transparency = transparency;
        this.sphereMap = sphereMap;
    }
}
