/*
 * Scales PCM samples in place by a gain given in dB. At bit depth 16, each little-endian pair is
 * multiplied by 10^(dB/20) and clamped to the short range. At any other depth, each byte is taken
 * as a signed sample, multiplied by 2^(dB/6.014) and clamped to -128..127.
 */
package app.audio;

public class GainProcessor {

    /**
     * 0 leaves the byte path unchanged and gives a factor of 1 on the 16-bit path.
     */
    private int gainDb;
    /**
     * Only 16 selects the two-byte path; every other value is handled byte by byte.
     */
    private int bitDepth;

    public GainProcessor(int gainDb, int bitDepth) {
        this.gainDb = gainDb;
        this.bitDepth = bitDepth;
    }

    private short bytesToShort(byte lowByte, byte highByte) {
        // The low byte is masked so sign extension can't set the high bits; the shifted high byte
        // carries the sign. For example, 0x34 and 0x12 give 0x1234.
        return (short) ((lowByte & 0xFF) | (highByte << 8));
    }

    private byte[] shortToBytes(short s) {
        return new byte[] { (byte) (s & 0xFF), (byte) ((s >> 8) & 0xFF) };
    }

    private boolean isEnabled() {
        return this.gainDb != 0;
    }

    private byte amplifyByte(byte v1) {
        if (isEnabled()) {
            // Enforce the range of v1 is -128..127
            v1 = (byte) Math.min(Byte.MAX_VALUE,
                    Math.max(Byte.MIN_VALUE, gainFactor() * v1));
        }
        return v1;
    }

    private double gainFactor() {
        if (this.gainDb != 0) {
            // A gain of 6.014 dB gives a factor of exactly 2.
            return Math.pow(2, this.gainDb / 6.014);
        }
        return 1;
    }

    private void amplifyBytes(byte[] buf) {
        for (int x = 0; x < buf.length; x++) {
            buf[x] = amplifyByte(buf[x]);
        }
    }

    /**
     * Whole pairs are processed with buf.length / 2, so a trailing odd byte is left unchanged.
     */
    public void applyGain(byte[] buf) {

        if (this.bitDepth == 16) {
            for (int x = 0; x < buf.length / 2; x++) {
                // little-endian 16-bit samples
                short value = bytesToShort(buf[x * 2], buf[x * 2 + 1]);
                // Clamped before the cast to short, so loud samples stop at full scale instead of
                // wrapping. For example, 20 dB multiplies by 10.
                double scaled = value * Math.pow(10, this.gainDb / 20.0);
                if (scaled > Short.MAX_VALUE)
                    scaled = Short.MAX_VALUE;
                if (scaled < Short.MIN_VALUE)
                    scaled = Short.MIN_VALUE;
                byte[] shortBytes = shortToBytes((short) scaled);
                buf[x * 2] = shortBytes[0];
                buf[x * 2 + 1] = shortBytes[1];
            }
        } else {
            amplifyBytes(buf);
        }
    }
}
