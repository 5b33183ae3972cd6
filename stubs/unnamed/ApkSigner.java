// Stand-in for the bundled signing library's APK signer: hands on to apksig's ApkSigner.
package unnamed;

public class ApkSigner {
    private final com.android.apksig.ApkSigner signer;

    ApkSigner(com.android.apksig.ApkSigner signer) {
        this.signer = signer;
    }

    public void sign() throws Exception {
        signer.sign();
    }
}
