/*
 * Reads an input stream line by line on its own thread until end of stream, then closes the
 * reader. Each line goes to the subclass when it implements LineListener. runProcess joins this
 * thread to know that all stderr output has been delivered.
 */
package app.ffmpeg;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

abstract class StreamReaderThread extends Thread {

    private BufferedReader reader = null;
    private List lines = null;
    private LineListener listener = null;
    private String name;


    public StreamReaderThread(String name, InputStream is) {

        this.name = name;
        reader = new BufferedReader(new InputStreamReader(is));

        // The subclass registers itself here, so no separate listener setter exists.
        if (this instanceof LineListener)
            listener = (LineListener)this;
    }


    @Override
    public void run() {
        try {
            String line = null;
            // readLine blocks until a line or end of stream arrives. A read error ends the loop
            // quietly.
            while ( (line = reader.readLine()) != null) {
                if (lines != null) {
                    lines.add(line);
                }

                if (listener != null) {
                    listener.onLine(line);
                }
            }
        } catch (IOException e) {}

        try {
            reader.close();
        } catch (IOException e) {}
    }

    public interface LineListener {
        void onLine(String line);
    }

}
