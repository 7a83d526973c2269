/* Stand-in for OmRecorder (package omrecorder, obfuscated; not served): a recorder (Recorder). */
package omrecorder;

import java.io.IOException;

public interface k {

    /** Starts recording in the background. */
    void a();

    /** Stops recording and finishes the file. */
    void b() throws IOException;
}
