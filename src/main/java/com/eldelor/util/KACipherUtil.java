package com.eldelor.util;

import java.security.PublicKey;
import java.security.Signature;

public class KACipherUtil
{
    /**
     * Checks a SHA1withRSA signature, the algorithm of the CA certificate in KALicenseToolBox.
     */
    public static boolean verifySignature(byte[] data, byte[] signature, PublicKey key)
        throws Exception
    {
        Signature verifier = Signature.getInstance("SHA1withRSA");
        verifier.initVerify(key);
        verifier.update(data);
        return verifier.verify(signature);
    }
}
