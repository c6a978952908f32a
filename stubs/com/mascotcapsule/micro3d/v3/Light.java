/*
 * Stand-in for the phone's Micro3D renderer (com.mascotcapsule.micro3d.v3), not rebuilt: a
 * directional light and an ambient level, 4096 = full.
 */
package com.mascotcapsule.micro3d.v3;

public class Light {
    private Vector3D direction;
    private int dirIntensity, ambIntensity;

    public Light() {
        this(new Vector3D(0, 0, 4096), 4096, 0);
    }

    public Light(Vector3D direction, int dirIntensity, int ambIntensity) {
        this.direction = direction;
        this.dirIntensity = dirIntensity;
        this.ambIntensity = ambIntensity;
    }

    public final void setDirIntensity(int intensity) {
        dirIntensity = intensity;
    }

    public final void setAmbIntensity(int intensity) {
        ambIntensity = intensity;
    }
}
