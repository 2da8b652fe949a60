package app.display;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public abstract class Hashing {

    /**
     * Hashes a string with the given algorithm and returns the hexadecimal string. 2 selects sha1, any other value md5.
     *
     * @param input     the input string to hash.
     * @param algorithm the desired algorithm (2=sha1, otherwise md5)
     * @return the resulting hexadecimal hash string, or null if the input was null.
     * @noinspection GetInstance
     * @throws NoSuchAlgorithmException if the digest algorithm is unsupported by the running java implementation.
     */
    public static String hexDigest(String input, int algorithm) throws NoSuchAlgorithmException {
        String algoStr = "MD5";
        int length = 32; //MD5
        // Every value other than 2 selects MD5, including 0 and 1.
        if (algorithm == 2) {
            //SHA-1
            algoStr = "SHA-1";
            length = 40;
        }
        if (input != null) {
            MessageDigest md = MessageDigest.getInstance(algoStr);
            md.update(input.getBytes(StandardCharsets.UTF_8));
            // Signum 1 reads the digest as non-negative, so toString(16) has no minus sign.
            // Leading zero bytes disappear in the number, e.g. a digest starting 0x0A yields
            // "a...".
            BigInteger bigInt = new BigInteger(1, md.digest());
            String hash = bigInt.toString(16);
            // Pads back to the full width: 16 bytes give 32 hex chars for MD5, and 20 bytes give
            // 40 for SHA-1.
            while (hash.length() < length) {
                hash = "0" + hash;
            }
            return hash;
        } else {
            // For null input the algorithm is never looked up, so NoSuchAlgorithmException cannot
            // be thrown in that case.
            return input;
        }
    }

    /**
     * Wrapper for the hexDigest() method using the SHA-1 algorithm. See {@link #hexDigest} method for more infos.
     *
     * @param input     the input string to hash.
     * @return the resulting hexadecimal hash string.
     * @throws NoSuchAlgorithmException if sha1 is unknown/unsupported by the running java implementation (should not happen).
     */
    public static String sha1Hex(String input) throws NoSuchAlgorithmException {
        return hexDigest(input, 2);
    }
}
