// Stand-in for the bundled signing library's signer builder: hands on to apksig's SignerConfig.
package unnamed;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.List;

public class SignerInfoBuilder {
    private final com.android.apksig.ApkSigner.SignerConfig.Builder builder;

    public SignerInfoBuilder(String name, PrivateKey key, List<X509Certificate> certificates) {
        builder = new com.android.apksig.ApkSigner.SignerConfig.Builder(name, key, certificates);
    }

    public com.android.apksig.ApkSigner.SignerConfig build() {
        return builder.build();
    }
}
