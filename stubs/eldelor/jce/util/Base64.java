/*
 * Stand-in for the maker's separate crypto library (eldelor.jce.util), which no registry serves.
 * Only the member that this project calls, handing on to java.util.Base64.
 */
package eldelor.jce.util;

public class Base64 {
    /**
     * Decodes base64 text; line breaks and other characters outside the alphabet are skipped.
     */
    public static byte[] decode(String str) {
        return java.util.Base64.getMimeDecoder().decode(str);
    }
}
