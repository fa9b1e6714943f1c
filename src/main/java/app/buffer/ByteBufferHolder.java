/*
 * Wraps a ByteBuffer as a Glide DataRewinder so the same data can be read again from the start;
 * cleanup has nothing to release.
 */
package app.buffer;

import com.bumptech.glide.load.data.DataRewinder;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class ByteBufferHolder implements DataRewinder {
    private final ByteBuffer buffer;
    public ByteBufferHolder(ByteBuffer buf) {
        this.buffer = buf;
    }
    @Override
    public ByteBuffer rewindAndGet() {
        ((Buffer) buffer).position(0);
        return buffer;
    }

    @Override
    public void cleanup() {

    }

    /**
     * Creates holders for ByteBuffer data only; build casts its argument, so any other type
     * throws ClassCastException.
     */
    public static class Factory implements DataRewinder.Factory {
        public DataRewinder createWrapper(ByteBuffer buffer) {
            return new ByteBufferHolder(buffer);
        }

        @Override
        public Class getDataClass() {
            return ByteBuffer.class;
        }

        @Override
        public DataRewinder build(Object data) {
            return createWrapper((ByteBuffer)data);
        }
    }

}
