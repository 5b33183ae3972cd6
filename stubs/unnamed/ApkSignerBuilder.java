// Stand-in for the bundled signing library's APK signer builder: hands on to apksig's
// ApkSigner.Builder.
package unnamed;

import java.io.File;
import java.util.List;

public class ApkSignerBuilder {
    private final com.android.apksig.ApkSigner.Builder builder;

    public ApkSignerBuilder(List<com.android.apksig.ApkSigner.SignerConfig> signerInfos) {
        builder = new com.android.apksig.ApkSigner.Builder(signerInfos);
    }

    public void setInputFile(File in) {
        builder.setInputApk(in);
    }

    public void setOutputFile(File out) {
        builder.setOutputApk(out);
    }

    public void setCreatedBy(String createdBy) {
        builder.setCreatedBy(createdBy);
    }

    public void setMinSdkVersion(int minSdkVersion) {
        builder.setMinSdkVersion(minSdkVersion);
    }

    public void setV1SigningEnabled(boolean enabled) {
        builder.setV1SigningEnabled(enabled);
    }

    public void setV2SigningEnabled(boolean enabled) {
        builder.setV2SigningEnabled(enabled);
    }

    public ApkSigner build() {
        return new ApkSigner(builder.build());
    }
}
