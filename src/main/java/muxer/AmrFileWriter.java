/*
 * Writes encoded AMR frames to a file. open creates the file and writes the "#!AMR\n" magic header
 * first, then writeSample copies each sample's bytes after it with no framing of its own. close is
 * a no-op if open was never called.
 */
package muxer;

import android.media.MediaCodec;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class AmrFileWriter {

    private String filePath;
    private FileOutputStream outputStream;

    //"#!AMR\n" in UTF-8
    private byte[] amrHeader = {0x23, 0x21, 0x41, 0x4D, 0x52, 0x0A};
    private byte[] sampleBuffer = new byte[1024];

    public AmrFileWriter(String filePath) {
        this.filePath = filePath;
    }

    private void writeHeader() throws IOException {
        outputStream.write(amrHeader, 0, amrHeader.length);
    }

    public void close() throws IOException {
        if (outputStream != null) {
            outputStream.close();
        }
    }

    public void writeSample(int trackIndex, ByteBuffer byteBuf, MediaCodec.BufferInfo bufferInfo) throws IOException {
        // A new array sized exactly to each sample is allocated, so there is no size limit.
        sampleBuffer = new byte[bufferInfo.size];
        byteBuf.get(sampleBuffer, 0, bufferInfo.size);

        outputStream.write(sampleBuffer, 0, bufferInfo.size);
    }

    public void open() throws IOException {
        Log.i("AMRMuxer", "Writing file " + filePath);
        outputStream = new FileOutputStream(filePath);
        writeHeader();
    }
}
