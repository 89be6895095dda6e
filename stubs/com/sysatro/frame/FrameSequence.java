/*
 * Stand-in for an animated-image decoder that is not served: it keeps a GIF's or WebP's bytes and
 * decodes no frame; a() gives the size of its data.
 */
package com.sysatro.frame;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FrameSequence {
    private final byte[] data;

    private FrameSequence(byte[] data) {
        this.data = data;
    }

    public static FrameSequence a(byte[] data) {
        return data == null || data.length == 0 ? null : new FrameSequence(data);
    }

    public static FrameSequence a(InputStream in) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return a(out.toByteArray());
        } catch (IOException e) {
            return null;
        }
    }

    /** The size of the sequence's data in bytes. */
    public int a() {
        return data.length;
    }
}
