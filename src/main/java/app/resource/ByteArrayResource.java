package app.resource;

import androidx.annotation.NonNull;

import o1.j_2;

import u0.v_2;

/**
 * Holds a byte array as a resource whose size is the array length.
 */
public class ByteArrayResource implements v_2<byte[]> {
    public final byte[] bytes;

    public ByteArrayResource(byte[] bytes) {
        this.bytes = j_2.d(bytes);
    }

    @Override
    public int a() {
        return bytes.length;
    }

    @NonNull
    @Override
    public Class<byte[]> b() {
        return byte[].class;
    }

    @NonNull
    @Override
    public byte[] get() {
        // Returns the held array itself, not a copy.
        return bytes;
    }

    /**
     * Nothing is released, so the array stays usable after recycling.
     */
    @Override
    public void recycle() {
        // Do nothing.
    }
}
