/*
 * Stand-in for the phone's Micro3D renderer (com.mascotcapsule.micro3d.v3), not rebuilt: a model
 * is a resource that must exist; its contents are not read, since nothing is drawn.
 */
package com.mascotcapsule.micro3d.v3;

import java.io.IOException;
import java.io.InputStream;

public class Figure {
    private boolean disposed;

    public Figure(String name) throws IOException {
        InputStream in = Figure.class.getResourceAsStream(name);
        if (in == null)
            throw new IOException(name + " not found");
        in.close();
    }

    public final void setPosture(ActionTable actions, int action, int frame) {
        actions.getNumFrames(action);
    }

    public final void setTexture(Texture texture) {
        if (disposed)
            throw new IllegalStateException("disposed");
    }

    public final void dispose() {
        disposed = true;
    }
}
