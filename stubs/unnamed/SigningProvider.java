// Stand-in for the bundled signing library's security provider: a named provider with no
// services; the JDK's own providers do the signing.
package unnamed;

import java.security.Provider;

public class SigningProvider extends Provider {
    public SigningProvider() {
        super("SigningProvider", "1.0", "Stand-in provider with no services");
    }
}
