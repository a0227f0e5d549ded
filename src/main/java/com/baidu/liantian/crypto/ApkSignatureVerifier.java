/*
 * Reads signing certificates and returns a public key. getApkPublicKey walks each non-directory
 * entry outside META-INF/ and reads it fully through readCertificates so the jar verifier attaches
 * certificates. Every such entry must carry the same set as the first one, and the key of that
 * first set's first certificate is returned. publicKeyFromSignature parses a Signature's bytes as
 * an X.509 certificate. getApkPublicKey returns null on any error, while publicKeyFromSignature
 * rethrows.
 */
package com.baidu.liantian.crypto;

import android.content.pm.Signature;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public final class ApkSignatureVerifier {

    private static Certificate[] readCertificates(JarFile jarFile, JarEntry jarEntry, byte[] buffer) {
        try {
            BufferedInputStream bufferedInputStream = new BufferedInputStream(jarFile.getInputStream(jarEntry));
            // JarEntry.getCertificates returns certificates only after the entry's stream has been
            // read to its end, so the loop reads and discards the data; the caller's buffer avoids
            // a new allocation for each entry.
            do {
            } while (bufferedInputStream.read(buffer, 0, 8192) != -1);
            bufferedInputStream.close();
            if (jarEntry != null) {
                return jarEntry.getCertificates();
            }
        } catch (IOException ignored) {
            ErrorLog.log();
        } catch (RuntimeException ignored) {
            ErrorLog.log();
        } catch (Throwable ignored) {
            ErrorLog.log();
        }
        return null;
    }

    public static PublicKey publicKeyFromSignature(Signature signature) {
        try {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            InputStream byteArrayInputStream = new ByteArrayInputStream(signature.toByteArray());
            Certificate certificate = certificateFactory.generateCertificate(byteArrayInputStream);
            try {
                byteArrayInputStream.close();
            } catch (Throwable ignored) {
            }
            return certificate.getPublicKey();
        } catch (Throwable t) {
            // Checked exceptions such as CertificateException leave through sneakyThrow without a
            // throws clause.
            throw sneakyThrow(t);
        }
    }

    public static PublicKey getApkPublicKey(String apkFilePath) {
        JarFile jarFile = null;
        try {
            if (TextUtils.isEmpty(apkFilePath)) {
                return null;
            }
            Certificate[] certificates = null;
            byte[] buffer = new byte[8192];
            jarFile = new JarFile(apkFilePath);
            Enumeration entries = jarFile.entries();
            while (entries.hasMoreElements()) {
                JarEntry jarEntry = (JarEntry) entries.nextElement();
                if (!jarEntry.isDirectory() && !jarEntry.getName().startsWith("META-INF/")) {
                    Certificate[] entryCertificates = readCertificates(jarFile, jarEntry, buffer);
                    // An entry with no certificates, or whose read failed, makes the whole result
                    // null.
                    if (entryCertificates == null) {
                        jarFile.close();
                        return null;
                    } else if (certificates == null) {
                        certificates = entryCertificates;
                    } else {
                        for (int i = 0; i < certificates.length; i++) {
                            boolean matched = false;
                            int j = 0;
                            while (j < entryCertificates.length) {
                                if (certificates[i] != null && certificates[i].equals(entryCertificates[j])) {
                                    matched = true;
                                    break;
                                }
                                j++;
                            }
                            // Each certificate of the first set must appear in this entry's set,
                            // and both sets must be the same size: {A,B} against {B,A} passes,
                            // while {A} against {A,B} fails.
                            if (!matched || certificates.length != entryCertificates.length) {
                                jarFile.close();
                                return null;
                            }
                        }
                        continue;
                    }
                }
            }
            jarFile.close();
            // An APK holding only directories or META-INF/ entries leaves certificates null and
            // returns null.
            return (certificates == null || certificates.length <= 0) ? null : certificates[0].getPublicKey();
        } catch (Throwable ignored) {
            try {
                if (jarFile != null) {
                    jarFile.close();
                }
            } catch (Throwable ignoredToo) {
            }
            return null;
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the compiler treats the throw as unchecked; the
        // RuntimeException return type lets callers write throw sneakyThrow(t).
        throw (T) thrown;
    }
}
