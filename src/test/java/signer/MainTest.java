/*
 * Tests signer.Main end to end by running it as a separate JVM in a shared temporary folder and
 * checking its exit code and combined output. makeInput runs once before every test and builds all
 * inputs. keytool creates an RSA and an EC key pair in a PKCS12 store, from which the DER
 * certificates and the RSA private key are written out. It also writes a small zip to sign and a
 * file that is not a zip. signer builds the java command line and run executes it; the signing
 * test then checks the result with apksig's ApkVerifier.
 */
package signer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.android.apksig.ApkVerifier;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MainTest {
    @TempDir
    static Path dir;
    /**
     * Kept so signsWithV1AndV2 can compare the signing certificate against the RSA entry.
     */
    static KeyStore store;
    /**
     * The running JVM's own bin folder, so keytool and java match the Java running the tests.
     */
    static final String JAVA_BIN = Path.of(System.getProperty("java.home"), "bin").toString();

    @BeforeAll
    static void makeInput() throws Exception {
        for (String alg : new String[] {"RSA", "EC"}) {
            // An empty expected string always matches, so only exit code 0 is checked here.
            run(0, "", JAVA_BIN + "/keytool", "-genkeypair", "-keystore", "ks.p12", "-storepass", "secret",
                    "-alias", alg, "-keyalg", alg, "-dname", "CN=" + alg);
        }
        store = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(dir.resolve("ks.p12"))) {
            store.load(in, "secret".toCharArray());
        }
        Files.write(dir.resolve("rsa.cer"), store.getCertificate("RSA").getEncoded());
        Files.write(dir.resolve("ec.cer"), store.getCertificate("EC").getEncoded());
        // The RSA key's encoded form is PKCS#8, the format key.pk8 is meant to hold.
        Files.write(dir.resolve("key.pk8"), store.getKey("RSA", "secret".toCharArray()).getEncoded());
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(dir.resolve("in.apk")))) {
            for (String name : new String[] {"a.txt", "res/b.xml"}) {
                zip.putNextEntry(new ZipEntry(name));
                // Each entry's content is its own name.
                zip.write(name.getBytes());
            }
        }
        // Makes signing fail inside the signer rather than at file lookup.
        Files.writeString(dir.resolve("bad.apk"), "not a zip");
    }

    static void run(int exit, String expected, String... command) throws Exception {
        // stderr is merged into stdout so the expected text is found on either stream. All output
        // is read before waitFor, so a full pipe cannot stall the child.
        Process p = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        // The output is the failure message, so a failing test shows what the program printed.
        assertEquals(exit, p.waitFor(), out);
        assertTrue(out.contains(expected), out);
    }

    static void signer(int exit, String expected, String... args) throws Exception {
        List<String> command = new ArrayList<>(List.of(JAVA_BIN + "/java", "-cp",
                System.getProperty("java.class.path"), "signer.Main"));
        command.addAll(List.of(args));
        run(exit, expected, command.toArray(new String[0]));
    }

    @Test
    void signsWithV1AndV2() throws Exception {
        signer(0, "File\nin.apk\nsigned as\nout.apk\n", "rsa.cer", "key.pk8", "in.apk", "out.apk");
        ApkVerifier.Result result = new ApkVerifier.Builder(dir.resolve("out.apk").toFile())
                .setMinCheckedPlatformVersion(14).setMaxCheckedPlatformVersion(25).build().verify();
        assertTrue(result.isVerifiedUsingV1Scheme() && result.isVerifiedUsingV2Scheme(), result.getErrors().toString());
        assertEquals(store.getCertificate("RSA"), result.getSignerCertificates().get(0));
    }

    @Test
    void printsUsage() throws Exception {
        signer(0, "apksigner [--help]", "--help");
        // Three arguments instead of four must fail with exit code 1 and print the usage text.
        signer(1, "Invalid arguments!\napksigner [--help]", "rsa.cer", "key.pk8", "in.apk");
    }

    @Test
    void reportsSigningErrors() throws Exception {
        signer(1, "Error: File\nnope.apk not found!", "rsa.cer", "key.pk8", "nope.apk", "out.apk");
        signer(1, "Error: File\nnokey.pk8 not found!", "rsa.cer", "nokey.pk8", "in.apk", "out.apk");
        // The EC certificate does not match the RSA key, so only the "Error: " prefix is checked.
        signer(1, "Error: ", "ec.cer", "key.pk8", "in.apk", "out.apk");
        signer(1, "Sign error!", "rsa.cer", "key.pk8", "bad.apk", "out.apk");
    }
}
