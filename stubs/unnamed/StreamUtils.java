// Stand-in for the bundled signing library's stream helper: only what signer.Main calls.
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public class StreamUtils {
    public static byte[] readAll(InputStream in) throws IOException {
        return in.readAllBytes();
    }
}
