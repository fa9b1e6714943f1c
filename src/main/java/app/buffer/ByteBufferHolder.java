package app.buffer;

import app.wrapper.BufferWrapper;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Wraps a ByteBuffer whose reads always begin at the start of the buffer.
 */
public class ByteBufferHolder implements BufferWrapper {
    private final ByteBuffer buffer;
    public ByteBufferHolder(ByteBuffer buf) {
        this.buffer = buf;
    }
    @Override
    public ByteBuffer getBuffer() {
        ((Buffer) buffer).position(0);
        return buffer;
    }

    @Override
    public void release() {

    }

    /**
     * Creates holders for ByteBuffer data only; create casts its argument, so any other type
     * throws ClassCastException.
     */
    public static class Factory implements BufferWrapper.WrapperFactory {
        public BufferWrapper createWrapper(ByteBuffer buffer) {
            return new ByteBufferHolder(buffer);
        }

        @Override
        public Class getWrappedType() {
            return ByteBuffer.class;
        }

        @Override
        public BufferWrapper create(Object data) {
            return createWrapper((ByteBuffer)data);
        }
    }

}
