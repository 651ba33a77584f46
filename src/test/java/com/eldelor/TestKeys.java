/*
 * Makes a self-signed RSA key once per JVM by running the JDK's keytool into a temporary PKCS12
 * file, loads it, and then builds TLS contexts that both present the key and trust only it.
 */
package com.eldelor;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileInputStream;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * A self-signed test key, made once with the JDK's keytool.
 */
public class TestKeys {
    /**
     * The same password protects the store and the key, so one array serves both load and
     * kmf.init.
     */
    private static final char[] PASSWORD = "changeit".toCharArray();
    private static KeyStore keyStore = null;

    /**
     * Synchronized so that concurrent callers run keytool only once; later calls return the cached
     * store.
     */
    private static synchronized KeyStore keyStore() throws Exception {
        if (keyStore == null) {
            File file = File.createTempFile("kapool", ".p12");
            // The temporary file is deleted so that keytool creates the key store itself instead
            // of trying to load the empty file.
            file.delete();
            Process keytool = new ProcessBuilder(
                new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                "-genkeypair", "-alias", "kapool", "-keyalg", "RSA", "-keysize", "2048",
                "-validity", "2", "-dname", "CN=localhost", "-storetype", "PKCS12",
                "-keystore", file.getPath(), "-storepass", "changeit", "-keypass", "changeit")
                .inheritIO().start();
            // A nonzero exit from keytool fails the test here, before the missing or partial file
            // is loaded.
            assertEquals(0, keytool.waitFor());
            keyStore = KeyStore.getInstance("PKCS12");
            FileInputStream in = new FileInputStream(file);
            keyStore.load(in, PASSWORD);
            in.close();
            // The file is no longer needed once the store is in memory.
            file.delete();
        }
        return keyStore;
    }

    /**
     * An SSLContext that holds the test key and trusts only it.
     */
    public static SSLContext context() throws Exception {
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore(), PASSWORD);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // Using the same store as the trust source means the context trusts only the self-signed
        // certificate, so a peer without that key is refused.
        tmf.init(keyStore());
        SSLContext context = SSLContext.getInstance("TLS");
        // A null SecureRandom lets the provider choose its default source.
        context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        return context;
    }
}
