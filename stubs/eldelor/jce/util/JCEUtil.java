/*
 * Stand-in for the maker's separate crypto library (eldelor.jce.util), which no registry serves.
 * Only the member that this project calls, handing on to BouncyCastle's JCE provider.
 */
package eldelor.jce.util;

import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class JCEUtil {
    /**
     * Registers the JCE provider once; later calls leave it as it is.
     */
    public static synchronized void initProvider() {
        if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }
}
