/*
 * Checks that license verification returns false and writes its reason into the given buffer in
 * two cases: when the file is absent, and when a well-formed file is signed by a newly generated
 * key.
 */
package com.eldelor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.FileWriter;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class KALicenseToolBoxTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void absentFileIsRefused() {
        StringBuffer error = new StringBuffer();
        assertFalse(new KALicenseToolBox(new File(folder.getRoot(), "license.dat").getPath()).verify(error));
        assertEquals("Fail to read License File.", error.toString());
    }

    @Test
    public void licenceSignedByAnotherKeyIsRefused() throws Exception {
        // Fields are written as name::value lines in this order. The signed data is the values
        // joined in the same order with no separators.
        String[][] fields = {{"name", "test"}, {"ip", "127.0.0.1"}, {"type", "TIME"}, {"os", "Linux"},
            {"hostid", "0"}, {"beforeTime", "2000-01-01"}, {"afterTime", "2999-01-01"}, {"desc", "x"},
            {"issueTime", "2000-01-01"}};
        StringBuffer data = new StringBuffer();
        StringBuffer file = new StringBuffer();
        for (int i = 0; i < fields.length; i++) {
            data.append(fields[i][1]);
            file.append(fields[i][0]).append("::").append(fields[i][1]).append("\n");
        }
        // A new 1024-bit RSA key pair is generated on each run.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(pair.getPrivate());
        signer.update(data.toString().getBytes());
        byte[] signature = signer.sign();
        // The signature comes last, as a base64 line.
        file.append("signature::").append(Base64.getEncoder().encodeToString(signature)).append("\n");
        // The signature verifies against its own public key. So the refusal below is caused by the
        // toolbox checking against a different key, not by a broken signature.
        assertEquals(true, KACipherUtil.verifySignature(data.toString().getBytes(), signature, pair.getPublic()));

        File license = folder.newFile("license.dat");
        FileWriter writer = new FileWriter(license);
        writer.write(file.toString());
        writer.close();
        StringBuffer error = new StringBuffer();
        assertFalse(new KALicenseToolBox(license.getPath()).verify(error));
        assertEquals("License is corrupted.", error.toString());
    }
}
