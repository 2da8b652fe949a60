package app.prefs2;

import android.util.Base64;

import com.dorrevio.android.jasensei.models.purchases.googleinapp4.datastorage.ValidationException;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES cipher for preference values, keyed on the salt, the package name and the device id that
 * the caller passes: a value written on one device for one package reads back only there. Each
 * value carries its key, so a value moved to another key fails validation.
 */
public class DeviceObfuscator implements ValueCipher {

    private static final String UTF8 = "UTF-8";
    private static final String HEADER = "app.prefs2.DeviceObfuscator-1|";
    private static final byte[] IV = {16, 74, 71, -80, 32, 101, -47, 72, 117, -14, 0, -29, 70, 65, -12, 74};

    private final Cipher encryptor;
    private final Cipher decryptor;

    public DeviceObfuscator(byte[] salt, String applicationId, String deviceId) {
        try {
            SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            // The password is applicationId followed directly by deviceId, stretched over 1024
            // iterations into 256 bits, and the derived raw bytes are then rewrapped as an AES
            // key.
            KeySpec keySpec = new PBEKeySpec((applicationId + deviceId).toCharArray(), salt, 1024, 256);
            SecretKey tmp = factory.generateSecret(keySpec);
            SecretKey secret = new SecretKeySpec(tmp.getEncoded(), "AES");
            encryptor = Cipher.getInstance("AES/CBC/PKCS5Padding");
            encryptor.init(Cipher.ENCRYPT_MODE, secret, new IvParameterSpec(IV));
            decryptor = Cipher.getInstance("AES/CBC/PKCS5Padding");
            decryptor.init(Cipher.DECRYPT_MODE, secret, new IvParameterSpec(IV));
        } catch (GeneralSecurityException e) {
            throw new RuntimeException("Invalid environment", e);
        }
    }

    @Override
    public String obfuscate(String original, String key) {
        if (original == null) {
            return null;
        }
        try {
            // For key "k" and value "7" the encrypted text is HEADER + "k7", and NO_WRAP keeps the
            // Base64 result on a single line.
            return Base64.encodeToString(encryptor.doFinal((HEADER + key + original).getBytes(UTF8)), Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Invalid environment", e);
        } catch (GeneralSecurityException e) {
            throw new RuntimeException("Invalid environment", e);
        }
    }

    @Override
    public String unobfuscate(String obfuscated, String key) throws ValidationException {
        if (obfuscated == null) {
            return null;
        }
        try {
            String result = new String(decryptor.doFinal(Base64.decode(obfuscated, Base64.DEFAULT)), UTF8);
            // A wrong device key usually fails on padding and lands in the
            // GeneralSecurityException catch, while the right cipher used with another preference
            // key decrypts but misses this prefix. The substring then drops the prefix, turning
            // HEADER + "k7" back into "7".
            if (result.indexOf(HEADER + key) != 0) {
                throw new ValidationException("Header not found (invalid data or key):" + obfuscated);
            }
            return result.substring(HEADER.length() + key.length());
        } catch (IllegalArgumentException e) {
            throw new ValidationException(e.getMessage() + ":" + obfuscated);
        } catch (GeneralSecurityException e) {
            throw new ValidationException(e.getMessage() + ":" + obfuscated);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Invalid environment", e);
        }
    }
}
