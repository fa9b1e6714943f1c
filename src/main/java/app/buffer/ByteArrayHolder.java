package app.buffer;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.util.Preconditions;

/**
 * Holds a non-null byte array and hands out that same array; recycle has nothing to free.
 */
public class ByteArrayHolder implements Resource {
    private final byte[] data;

    public ByteArrayHolder(byte[] data) {
        this.data = Preconditions.checkNotNull(data);
    }

    @Override
    public Class getResourceClass() {
        return byte[].class;
    }

    @Override
    public byte[] get() {
        return data;
    }

    @Override
    public void recycle() {

    }

    @Override
    public int getSize() {
        return data.length;
    }

}
