/*
 * Checks the crypto helpers under Robolectric with a fixed 16-byte AES key. It covers the
 * checksum-sealed round trip, decryption with a separately given key and IV, file decryption and
 * its failure code, reading an APK's signing public key, and the report receiver's register,
 * broadcast and stop cycle. The APK case builds its fixtures on the fly: an unsigned jar, a PKCS12
 * store made by the JDK's keytool, and a copy signed with jdk.security.jarsigner. All files live
 * in a TemporaryFolder that JUnit removes after each test.
 */
package com.baidu.liantian.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertPath;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collections;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipFile;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import jdk.security.jarsigner.JarSigner;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CryptoTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * 16 ASCII bytes, which makes an AES-128 key.
     */
    private static final byte[] KEY = "0123456789abcdef".getBytes(StandardCharsets.US_ASCII);

    @Test
    public void checksumRoundTripNeedsTheKey() {
        byte[] data = "report body".getBytes(StandardCharsets.UTF_8);
        byte[] sealed = AesUtil.encryptAppendChecksum(KEY, data);
        // For the 11 input bytes the test expects one 16-byte block plus 16 appended bytes, 32 in
        // all.
        assertEquals(16 + 16, sealed.length);
        assertArrayEquals(data, AesUtil.decryptStripChecksum(KEY, sealed, true));

        // A different key must not give the data back. The helper may return null or different
        // bytes, and the assertion accepts both.
        byte[] wrong = AesUtil.decryptStripChecksum("fedcba9876543210".getBytes(StandardCharsets.US_ASCII), sealed, true);
        assertFalse(wrong != null && Arrays.equals(data, wrong));
    }

    @Test
    public void keyAndIvDecryptAndFileDecrypt() throws Exception {
        byte[] data = "report body".getBytes(StandardCharsets.UTF_8);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // Encrypts with the JDK cipher so the helper is checked against a standard AES/CBC/PKCS5
        // result. decryptWithKeyAndIv takes the IV string first and the key second.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec("abcdef0123456789".getBytes(StandardCharsets.US_ASCII)));
        assertArrayEquals(data, AesUtil.decryptWithKeyAndIv("abcdef0123456789", "0123456789abcdef", cipher.doFinal(data)));

        // encryptFile, as its body does it, writes the file's content decrypted without a checksum
        byte[] sealed = AesUtil.encryptAppendChecksum(KEY, data);
        File org = folder.newFile("org");
        // Drops the last 16 bytes so the file holds only the block part of the sealed form.
        Files.write(org.toPath(), Arrays.copyOf(sealed, sealed.length - 16));
        File out = new File(folder.getRoot(), "out");
        // 0 marks success.
        assertEquals(0, AesUtil.encryptFile(org, out, KEY));
        assertArrayEquals(data, Files.readAllBytes(out.toPath()));
        // A source file that does not exist gives -1.
        assertEquals(-1, AesUtil.encryptFile(new File(folder.getRoot(), "missing"), out, KEY));
    }

    @Test
    public void apkPublicKeyComesFromTheSigningCertificate() throws Exception {
        File unsigned = folder.newFile("app.apk");
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(unsigned))) {
            out.putNextEntry(new JarEntry("classes.dex"));
            out.write("dex".getBytes(StandardCharsets.US_ASCII));
            out.closeEntry();
        }
        // A jar with no signature yields null rather than an exception.
        assertNull(ApkSignatureVerifier.getApkPublicKey(unsigned.getPath()));

        File store = new File(folder.getRoot(), "test.p12");
        // Runs the keytool of the JVM running the tests to make a 2048-bit RSA key pair with a
        // self-signed certificate valid for two days.
        Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                "-genkeypair", "-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", "secret1",
                "-alias", "app", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=Test", "-validity", "2")
                .redirectErrorStream(true).start();
        // A non-zero exit code fails the test here, before the store is loaded.
        assertEquals(0, keytool.waitFor());
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(store)) {
            keyStore.load(in, "secret1".toCharArray());
        }
        X509Certificate cert = (X509Certificate) keyStore.getCertificate("app");
        // A one-certificate chain, which JarSigner.Builder takes together with the private key.
        CertPath path = CertificateFactory.getInstance("X.509").generateCertPath(Collections.singletonList(cert));
        JarSigner signer = new JarSigner.Builder((PrivateKey) keyStore.getKey("app", "secret1".toCharArray()), path).build();
        File signed = folder.newFile("signed.apk");
        try (ZipFile zip = new ZipFile(unsigned); FileOutputStream out = new FileOutputStream(signed)) {
            // Writes a signed copy of the unsigned jar's entries into signed.apk.
            signer.sign(zip, out);
        }

        PublicKey key = ApkSignatureVerifier.getApkPublicKey(signed.getPath());
        // Both entry points must give the certificate's key: one from the signed file, one from a
        // Signature wrapping the DER-encoded certificate.
        assertEquals(cert.getPublicKey(), key);
        assertEquals(cert.getPublicKey(), ApkSignatureVerifier.publicKeyFromSignature(new Signature(cert.getEncoded())));
    }

    @Test
    public void reportReceiverListensUntilStopped() {
        Application app = RuntimeEnvironment.getApplication();
        RpManager manager = RpManager.getInstance(app);
        Intent report = new Intent("com.b.r.p");
        // The main looper is idled so any work registerReceiver2 posted has run before the check.
        manager.registerReceiver2();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(app).hasReceiverForIntent(report));

        app.sendBroadcast(report);
        // Runs exactly one task so the message the receiver queues is still pending when checked.
        // idle() would have consumed it.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertTrue("the receiver asks for a sync", manager.handler.hasMessages(2));
        shadowOf(Looper.getMainLooper()).idle();

        // The idle after the stop message lets the queued work run, so the receiver is
        // unregistered and handler.receiver cleared before the checks.
        manager.sendStopMessage();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shadowOf(app).hasReceiverForIntent(report));
        assertNull(manager.handler.receiver);
    }
}
