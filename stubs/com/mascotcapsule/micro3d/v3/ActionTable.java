/*
 * Stand-in for the phone's Micro3D renderer (com.mascotcapsule.micro3d.v3), not rebuilt. Its
 * action file is read in the stand-in's own plain form: one big-endian int per action, the
 * action's length in whole frames.
 */
package com.mascotcapsule.micro3d.v3;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ActionTable {
    private final int[] frames;

    public ActionTable(String name) throws IOException {
        InputStream in = ActionTable.class.getResourceAsStream(name);
        if (in == null)
            throw new IOException(name + " not found");
        DataInputStream data = new DataInputStream(in);
        int[] read = new int[8];
        int n = 0;
        try {
            while (true) {
                int f = data.readInt();
                if (n == read.length) {
                    int[] more = new int[n * 2];
                    System.arraycopy(read, 0, more, 0, n);
                    read = more;
                }
                read[n++] = f;
            }
        } catch (java.io.EOFException end) {
            data.close();
        }
        if (n == 0)
            throw new IOException(name + " holds no action");
        frames = new int[n];
        System.arraycopy(read, 0, frames, 0, n);
    }

    /** The length of an action in frames, 16.16 fixed point. */
    public final int getNumFrames(int action) {
        return frames[action] << 16;
    }
}
