package app.buffer;

import app.content.BinaryContent;

import app.util.ObjectUtils;

/**
 * Holds a non-null byte array and hands out that same array; release has nothing to free.
 */
public class ByteArrayHolder implements BinaryContent {
    private final byte[] data;

    public ByteArrayHolder(byte[] data) {
        this.data = ObjectUtils.notNull(data);
    }

    @Override
    public Class getType() {
        return byte[].class;
    }

    @Override
    public byte[] get() {
        return data;
    }

    @Override
    public void release() {

    }

    @Override
    public int size() {
        return data.length;
    }

}
