/*
 * Contract for audio outputs: open a path, write byte ranges, then close.
 */
package app.audio2;

import java.io.IOException;

public interface AudioSink {

   void  open(String filename) throws IOException;
   void  write(byte [] buffer, int offset, int length) throws IOException;
   void  close() throws IOException;

}
