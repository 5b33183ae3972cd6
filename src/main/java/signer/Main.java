/*
 * Command-line tool that signs an APK file with a certificate and a PKCS#8 private key. main
 * checks the arguments and registers a signing security provider. loadKey then parses both files
 * into the shared static fields cert and privKey, and sign reads those fields to build one signer
 * and write the signed output APK. loadKey must succeed before sign runs. Each outcome is printed,
 * and the process exits with 0 on success or 1 on any error.
 */
package signer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import unnamed.ApkSigner;
import unnamed.ApkSignerBuilder;
import unnamed.StreamUtils;
import unnamed.SigningProvider;
import unnamed.SignerInfoBuilder;

public class Main {
    /**
     * Set only by loadKey and read only by sign, so they hold the pair from the last successful
     * load.
     */
    private static X509Certificate cert;
    private static PrivateKey privKey;

    private static boolean exists(String f) {
        return new File(f).exists();
    }

    private static void help(int exit_code) {
        System.out.println("apksigner [--help] certificate privateKey input-apk output-apk");
        System.out.println("\t\tSign an input APK file using the specified certificate and private key to produce a signed output APK.");
        System.exit(exit_code);
    }

    /**
     * Returns false without reading anything when either file is missing. The key factory
     * algorithm comes from the certificate's public key, so an RSA certificate needs an RSA
     * private key or generatePrivate throws. Both fields are assigned only after both files parse.
     */
    private static boolean loadKey(String privKeyFile, String certFile) throws IOException, NoSuchAlgorithmException, CertificateException, InvalidKeySpecException {
        boolean res = false;
        if (exists(privKeyFile) && exists(certFile)) {
            byte[] pkbytes;
            try (InputStream stream = new FileInputStream(privKeyFile)) {
                pkbytes = StreamUtils.readAll(stream);
            }
            X509Certificate c;
            try (InputStream stream = new FileInputStream(certFile)) {
                c = (X509Certificate)
                    CertificateFactory
                            .getInstance("X.509")
                            .generateCertificate(stream);
            }
            // PKCS8EncodedKeySpec expects DER-encoded bytes, so the key file must hold binary
            // PKCS#8, not PEM text.
            PKCS8EncodedKeySpec ks = new PKCS8EncodedKeySpec(pkbytes);
            PrivateKey pk = KeyFactory
                    .getInstance(c.getPublicKey().getAlgorithm())
                    .generatePrivate(ks);
            privKey = pk;
            cert = c;
            res = true;
        }
        return res;
    }

    public static void main(String [] args) {
        // Running with no arguments prints the usage and exits with status 0.
        if (args == null || args.length == 0) {
            help(0);
        }
        int skip = 0;
        boolean h = args[0].equals("--help");
        if (args.length == 1 && h) {
            help(0);
        } else {
            if (h) {
                help(0);
                skip = 1;
            } else if (!h && args.length < 4) {
                System.out.println("Invalid arguments!");
                help(1);
                return;
            }
            Security.addProvider(new SigningProvider());
            // Positional order is certificate, private key, input APK, output APK, matching the
            // usage line.
            String cert = args[skip++];
            String pk = args[skip++];
            String in = args[skip++];
            String out = args[skip++];
            try {
                // If either key file is missing, loadKey returns false and main reports it.
                if (loadKey(pk, cert)) {
                    File inputApk = new File(in);
                    File outputApk = new File(out);
                    if (!inputApk.exists()) {
                        throw new FileNotFoundException("File\n" + inputApk.getName() + " not found!");
                    }
                    // The value 14 is passed to sign as the minimum SDK version.
                    if (sign(inputApk, outputApk, 14)) {
                        System.out.println("File\n" + inputApk.getName() + "\nsigned as\n" + outputApk.getName());
                        System.exit(0);
                    } else {
                        System.out.println("Sign error!");
                        System.exit(1);
                    }
                } else {
                    // Names the missing file: if the certificate exists, the key file must be the
                    // missing one.
                    throw new FileNotFoundException("File\n" + new File(exists(cert) ? pk : cert).getName() + " not found!");
                }
            } catch (Exception ex) {
                // Any exception from key loading or file checks ends here with its message and
                // exit status 1.
                System.out.println("Error: " + ex.getMessage());
                System.exit(1);
            }
        }
    }

    /**
     * Builds a single signer entry named "CERT" whose chain holds only the loaded certificate. Any
     * exception from signing is swallowed and reported as false.
     */
    private static boolean sign(File in, File out, int minSdkVersion) {
        boolean success = true;
        List<X509Certificate> certificates = new ArrayList<>();
        certificates.add(cert);
        List signerInfos = new ArrayList<>();
        signerInfos.add(new SignerInfoBuilder("CERT", privKey, certificates).build());
        ApkSignerBuilder builder = new ApkSignerBuilder(signerInfos);
        builder.setInputFile(in);
        builder.setOutputFile(out);
        builder.setCreatedBy("Signer by Alex Sample");
        builder.setMinSdkVersion(minSdkVersion);
        // Both the v1 (JAR) and v2 signature schemes are written to the output.
        builder.setV1SigningEnabled(true);
        builder.setV2SigningEnabled(true);
        ApkSigner signer = builder.build();
        try {
            signer.sign();
        } catch (Exception ex) {
            success = false;
        }
        return success;
    }
}
