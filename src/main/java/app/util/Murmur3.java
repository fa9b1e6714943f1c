/*
 * Computes a seeded 32-bit hash over data[offset, offset+length). Each four-byte little-endian
 * block is multiplied, rotated and folded into the running hash. One to three leftover bytes are
 * then packed into a tail word and mixed in, and finally the length is XORed in and the bits are
 * avalanched with shifts and multiplies.
 */
package app.util;

public abstract class Murmur3 {
    public static int hash32(byte[] data, int offset, int length, int seed) {
        int c1 = -862048943;
        int c2 = 461845907;
        int i = offset;
        int hash = seed;
        // length & -4 rounds length down to a multiple of four. For length 7 this gives one block,
        // the bytes at offset through offset+3.
        for (int bound = i + (length & -4); i < bound; i += 4) {
            int block = (data[i] & 255 | ((data[i + 1] & 255) << 8) | ((data[i + 2] & 255) << 16) | (data[i + 3] << 24)) * c1;
            int k1 = ((block << 15) | (block >>> 17)) * c2;
            hash ^= k1;
            hash = (hash << 13) | (hash >>> 19);
            hash = (hash * 5) - 430675100;
        }
        int tail = 0;
        int tailStart = offset + (length & -4);
        // length & 3 counts the leftover bytes. For length 7 it is 3: bytes 6 and 5 enter tail
        // here, and byte 4 is added below.
        switch (length & 3) {
            case 1:
                break;
            case 2:
                tail ^= (data[tailStart + 1] & 255) << 8;
                break;
            case 3:
                tail = ((tail ^ ((data[tailStart + 2] & 255)) << 16) ^ ((data[tailStart + 1] & 255) << 8));
                break;
            // No bytes are left over, so the tail step is skipped and the hash is finished at
            // once.
            default:
                // No trailing bytes to mix in.
                hash = hash ^ length;
                int mixed = (hash ^ (hash >>> 16)) * -2048144789;
                hash = (mixed ^ (mixed >>> 13)) * -1028477387;
                return hash ^ (hash >>> 16);
        }
        // The first tail byte is mixed for every nonzero leftover count, which is why case 1 only
        // breaks.
        tail = (tail ^ (data[tailStart] & 255)) * c1;
        hash ^= ((tail >>> 17) | (tail << 15)) * c2;
        hash = hash ^ length;
        int finalMix = (hash ^ (hash >>> 16)) * -2048144789;
        hash = (finalMix ^ (finalMix >>> 13)) * -1028477387;
        return hash ^ (hash >>> 16);
    }
}
