/*
 * Turns a hex string into AES-CBC plaintext bytes using a key and IV built once in the
 * constructor. decrypt parses the hex with hexToBytes, runs the cipher with no padding, and then
 * strips trailing zero bytes with trimTrailingZeros; hexVal supplies digit values to hexToBytes.
 */
package app.display;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesHexDecrypter {

    public final String ivText;
    public final String keyText;
    public final IvParameterSpec iv;
    public final SecretKeySpec key;

    /**
     * The key and IV are the UTF-8 bytes of the two texts. AES needs a 16, 24 or 32 byte key and
     * CBC needs a 16 byte IV, so any change to either text must keep a valid length in UTF-8.
     */
    public AesHexDecrypter() {
        ivText = "YOUR_IV_16_CHARS";
        keyText = "YOUR_KEY_16CHARS";
        iv = new IvParameterSpec(ivText.getBytes(StandardCharsets.UTF_8));
        key = new SecretKeySpec(keyText.getBytes(StandardCharsets.UTF_8), "AES");
    }

    public static final char[] HEX = "0123456789abcdef".toCharArray();

    /**
     * Returns the 0 to 15 value of one hex digit in either case, or -1 so the caller can reject
     * the character.
     */
    public static int hexVal(char c) {
        if (c >= '0' && c <= '9') return c - '0';
        if (c >= 'a' && c <= 'f') return c - 'a' + 10;
        if (c >= 'A' && c <= 'F') return c - 'A' + 10;
        return -1;
    }

    // Returns null for null input or for a length that is not an even number of at least 2.
    public static byte[] hexToBytes(String hex) {
        if (hex == null) {
            return null;
        }
        int len = hex.length();
        if (len < 2 || (len % 2) != 0) {
            return null;
        }
        byte[] out = new byte[len / 2];
        int i = 0;
        int j = 0;
        // Each pass reads two digits, high nibble first: "7F" gives (7 << 4) | 15 = 127.
        while (i < len) {
            int hi = hexVal(hex.charAt(i));
            int lo = hexVal(hex.charAt(i + 1));
            if (hi < 0 || lo < 0) {
                throw new IllegalArgumentException("Invalid hex character in input");
            }
            out[j++] = (byte)((hi << 4) | lo);
            i += 2;
        }
        return out;
    }

    public static byte[] trimTrailingZeros(byte[] b) {
        if (b == null || b.length == 0) {
            return b;
        }
        int end = b.length;
        // Every trailing zero byte is dropped, including zeros that belonged to the plaintext, and
        // an all-zero array comes back empty; when nothing is trimmed the same array is returned.
        while (end > 0 && b[end - 1] == 0) {
            end--;
        }
        if (end == b.length) {
            return b;
        }
        byte[] out = new byte[end];
        System.arraycopy(b, 0, out, 0, end);
        return out;
    }

    public byte[] decrypt(String hex) throws Exception {
        if (hex == null || hex.length() == 0) { throw new Exception("Empty string"); }
        try {
            // With NoPadding the decoded input must be a whole number of 16 byte AES blocks, and
            // any zero fill stays in the cipher output until trimTrailingZeros removes it.
            Cipher c = Cipher.getInstance("AES/CBC/NoPadding");
            c.init(Cipher.DECRYPT_MODE, key, iv);
            return trimTrailingZeros(c.doFinal(hexToBytes(hex)));
        } catch (Exception e) {
            throw new Exception("[decrypt] " + e.getMessage());
        }
    }

}
