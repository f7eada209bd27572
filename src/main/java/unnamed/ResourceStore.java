/*
 * Lists resource paths, opens each as a stream, and closes the store.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public interface ResourceStore {
    Iterable<String> list();
    InputStream open(String path) throws IOException;
    void close() throws IOException;
}
