package app.audio2;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Writes a 44-byte PCM WAV header, then raw data. The size fields are patched on close.
 */
public class WavWriter implements AudioSink {

    private int                 sampleRate;
    private short               bitDepth;
    private int                 channelMask;
    private String              filePath;
    private RandomAccessFile    randomAccessFile;
    private short               channels;
    private int                 dataLength  = 0;

    public WavWriter(int sampleRate, short bitDepth, int channelMask, short channels)
    {
        this.sampleRate = sampleRate;
        this.bitDepth = bitDepth;
        this.channelMask = channelMask;
        this.channels = channels;
    }

    /**
     * The size fields sit at offsets 4 and 40 of the header. For 1000 data bytes, the RIFF size is
     * 1036 and the data size is 1000.
     */
    private void updateHeaderSizes(RandomAccessFile raf) throws IOException
    {
        // Go back to the position where the RIFF chunk size is stored
        raf.seek(4); // Position for the RIFF chunk size
        // WAV fields are little-endian, while RandomAccessFile writes big-endian, so every
        // multi-byte value is reversed.
        raf.writeInt(Integer.reverseBytes(dataLength + 36)); // ChunkSize

        // Update Subchunk2Size (Data size)
        raf.seek(40); // Position for the data chunk size
        raf.writeInt(Integer.reverseBytes(dataLength)); // Subchunk2Size
    }

    private void writeHeader(RandomAccessFile raf) throws IOException
    {
        // Truncating stops a longer earlier file from leaving stale bytes after the new data.
        raf.setLength(0); // Set file length to 0 to overwrite previous data

        // Write RIFF header
        raf.writeBytes("RIFF");
        raf.writeInt(0); // ChunkSize: placeholder, will be filled later
        raf.writeBytes("WAVE");

        // Write fmt subchunk header
        raf.writeBytes("fmt ");
        raf.writeInt(Integer.reverseBytes(16)); // Subchunk1Size: 16 for PCM
        raf.writeShort(Short.reverseBytes((short) 1)); // AudioFormat: 1 for PCM
        raf.writeShort(Short.reverseBytes(channels)); // NumChannels
        raf.writeInt(Integer.reverseBytes(sampleRate)); // SampleRate
        // Example: 44100 × 2 × 16 / 8 = 176400. BlockAlign with 2 channels and bitDepth 16 is 2 ×
        // 16 / 8 = 4.
        int byteRate = sampleRate * channels * bitDepth / 8;
        raf.writeInt(Integer.reverseBytes(byteRate)); // ByteRate
        raf.writeShort(Short.reverseBytes((short) (channels * bitDepth / 8))); // BlockAlign
        raf.writeShort(Short.reverseBytes(bitDepth)); // BitsPerSample

        // Write data subchunk header
        raf.writeBytes("data");
        raf.writeInt(0); // Subchunk2Size: placeholder, will be filled later
    }

    @Override
    public void close() throws IOException
    {
        if (randomAccessFile != null) {
            // Sizes are written only here. A file that is never closed keeps zero in both size
            // fields.
            updateHeaderSizes(randomAccessFile);
            randomAccessFile.close();
            randomAccessFile = null;
        }
    }

    @Override
    public void open(String outPath) throws IOException
    {
        filePath = outPath;
        randomAccessFile = null;
        randomAccessFile = new RandomAccessFile(filePath, "rw");
        writeHeader(randomAccessFile);
        // Reset after the header so the header bytes are not counted as data.
        dataLength = 0;
    }


    @Override
    public void write(byte [] audioData, int offset, int length) throws IOException
    {
        randomAccessFile.write(audioData, offset, length);
        // Must grow by exactly the bytes written so the patched sizes match the file.
        dataLength += length; // Update dataLength
    }
}
