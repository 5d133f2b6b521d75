/*
 * Hashes strings with MD5 and encrypts or decrypts text with AES in CBC mode. The key is derived
 * from a password by PBKDF2 with 1024 iterations and a 256-bit length. encrypt emits one hex
 * string holding the salt, then the IV, then the ciphertext, and decrypt splits its input at the
 * same fixed offsets. The two therefore have to agree on SALT_LENGTH and IV_LENGTH, which count
 * hex characters, not bytes.
 */
package cl.galvitec.parkingapp.utilities;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtility {
    private static final String TAG = "CryptoUtility";
    /**
     * 32 hex characters are the 16 bytes of an AES block IV, and 16 salt characters are 8 bytes.
     */
    private static final int IV_LENGTH = 32;
    private static final int SALT_LENGTH = 16;
    private static final String UTF_8_CHARSET = "UTF-8";
    private static final String CIPHER_ALGORITHM = "AES/CBC/PKCS5Padding";
    private static final String SECRET_ALGORITHM = "AES";
    private static final String FACTORY_KEY_ALGORITHM = "PBKDF2WithHmacSHA1";

    /**
     * Returns the digest as 32 lowercase hex characters, with each byte left-padded to two. If the
     * algorithm or charset is missing, it logs the error and returns an empty string.
     */
    public static String md5(String s) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(s.getBytes(UTF_8_CHARSET));
            byte[] messageDigest = md.digest();
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                StringBuilder string = new StringBuilder(Integer.toHexString(0xFF & aMessageDigest));
                while (string.length() < 2) {
                    string.insert(0, "0");
                }
                hexString.append(string);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "NoSuchAlgorithmException on md5 method", e);
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "UnsupportedEncodingException on md5 method", e);
        }
        return "";
    }

    public static String decrypt(final String text, final String password) throws Exception {
        // Characters 0 to 15 are the salt, 16 to 47 the IV and the rest the ciphertext. Input
        // shorter than 48 characters throws, and a wrong password normally fails at doFinal with a
        // padding error.
        String salt = text.substring(0, SALT_LENGTH);
        String iv = text.substring(SALT_LENGTH, (SALT_LENGTH + IV_LENGTH));
        String pure = text.substring(SALT_LENGTH + IV_LENGTH, text.length());

        byte[] ivBytes = ConvertUtility.hexToByte(iv);

        SecretKeyFactory factory = SecretKeyFactory.getInstance(FACTORY_KEY_ALGORITHM);
        SecretKey key = factory.generateSecret(new PBEKeySpec(password.toCharArray(), ConvertUtility.hexToByte(salt), 1024, 256));
        SecretKey secret = new SecretKeySpec(key.getEncoded(), SECRET_ALGORITHM);

        Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
        cipher.init(Cipher.DECRYPT_MODE, secret, new IvParameterSpec(ivBytes));
        byte[] clear = cipher.doFinal(ConvertUtility.hexToByte(pure));

        return new String(clear, "utf-8");
    }

    public static String encrypt(final String text, final String password) throws Exception {
        SecretKeyFactory factory = SecretKeyFactory.getInstance(FACTORY_KEY_ALGORITHM);

        // Salt is encoded as hex, so the raw length is half of SALT_LENGTH
        byte[] salt = new byte[SALT_LENGTH / 2];
        new SecureRandom().nextBytes(salt);
        SecretKey key = factory.generateSecret(new PBEKeySpec(password.toCharArray(), salt, 1024, 256));
        SecretKey secret = new SecretKeySpec(key.getEncoded(), SECRET_ALGORITHM);

        Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
        // Initialising without an IV lets the provider pick a random one, which getIV then reads
        // back for the output.
        cipher.init(Cipher.ENCRYPT_MODE, secret);
        byte[] encryptedData = cipher.doFinal(text.getBytes());

        Log.d(TAG, "encrypt salt: " + ConvertUtility.bytesToHex(salt));
        Log.d(TAG, "encrypt iv: " + ConvertUtility.bytesToHex(cipher.getIV()));
        Log.d(TAG, "encrypt text: " + ConvertUtility.bytesToHex(encryptedData));

        return ConvertUtility.bytesToHex(salt) + ConvertUtility.bytesToHex(cipher.getIV()) + ConvertUtility.bytesToHex(encryptedData);
    }

}
