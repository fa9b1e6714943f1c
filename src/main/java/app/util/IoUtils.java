package app.util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class IoUtils {

  private static final int DEFAULT_BYTE_COPY_BUFFER_SIZE = 1024;

  /** Closes an object quietly, ignoring any errors. */
  public static void closeQuietly(Closeable closeable) {

    // Null is allowed and does nothing.
    if ((closeable != null)) {

      try {

        closeable.close();
      } catch (IOException e) {

        // Ignore.
      }
    }
  }

  /**
   * Copies all of the bytes from the input stream to the output stream using the default copy
   * buffer size, without closing the streams, and returns the number of bytes copied.
   *
   * @throws IOException if an I/O error occurs.
   */
  public static long copyStream(InputStream input, OutputStream output) throws IOException {
    return copyStream(input, output, false, DEFAULT_BYTE_COPY_BUFFER_SIZE);
  }

  /**
   * Copies all of the bytes from the input stream to the output stream and returns the number of
   * bytes copied.
   *
   * @throws IOException if an I/O error occurs.
   * @param closeStreams whether to close streams on completion.
   */
    public static long copyStream(InputStream inputStream, OutputStream outputStream,
            boolean closeStreams, int bufferSize)
            throws IOException {
        long copied = 0;
        byte[] scratchBuffer = new byte[bufferSize];
        try {
            while (true) {
                // read may return fewer bytes than the buffer, so only read bytes are written and
                // counted.
                int read = inputStream.read(scratchBuffer, 0, scratchBuffer.length);
                if (read != -1) {
                    copied += read;
                    outputStream.write(scratchBuffer, 0, read);
                } else {
                    return copied;
                }
            }
        } finally {
            // Closing happens on success and on failure; closeQuietly keeps close errors from
            // hiding the original exception.
            if (closeStreams) {
                closeQuietly(inputStream);
                closeQuietly(outputStream);
            }
        }
    }

  /**
   * Reads all bytes from the input stream into a byte array.
   *
   * @throws IOException if an I/O error occurs.
   * @param closeStream whether to close the given stream on completion.
   */
  public static byte[] readAllBytes(InputStream inputStream, boolean closeStream)
      throws IOException {
    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

    // readAllBytes always uses the 1024-byte buffer.
    copyStream(inputStream, byteArrayOutputStream, closeStream, DEFAULT_BYTE_COPY_BUFFER_SIZE);
    return byteArrayOutputStream.toByteArray();
  }

}
