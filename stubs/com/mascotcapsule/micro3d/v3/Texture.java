/*
 * Stand-in for the phone's Micro3D renderer (com.mascotcapsule.micro3d.v3), not rebuilt: a
 * texture is a BMP resource; its header is checked, its pixels are not used.
 */
package com.mascotcapsule.micro3d.v3;

import java.io.IOException;
import java.io.InputStream;

public class Texture {
    public Texture(String name, boolean isForModel) throws IOException {
        InputStream in = Texture.class.getResourceAsStream(name);
        if (in == null)
            throw new IOException(name + " not found");
        int b = in.read(), m = in.read();
        in.close();
        if (b != 'B' || m != 'M')
            throw new IOException(name + " is no BMP");
    }

    public final void dispose() {
    }
}
