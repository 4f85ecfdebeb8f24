/*
 * Encrypts and decrypts with password-based PBEWithMD5AndDES, using 100 iterations and a
 * caller-supplied salt. The string methods add Base64 text encoding and return null on any
 * failure, and decryption succeeds only with the same password and salt used to encrypt.
 */
package net.quavavel.android;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

class CipherHelper {

    /**
     * Produces the 8 bytes of salt that this PBE algorithm requires; callers must keep the salt to
     * decrypt later.
     */
    static byte[] generateSalt() {
        byte[] salt = new byte[8];
        SecureRandom r = new SecureRandom();
        r.nextBytes(salt);
        return salt;
    }

    // Derives a PBE key from the password.
    private static Key deriveKey(String password) throws NoSuchAlgorithmException, InvalidKeySpecException {
        PBEKeySpec pbeKS = new PBEKeySpec(password.toCharArray());
        SecretKeyFactory skf = SecretKeyFactory.getInstance("PBEWITHMD5andDES");
        return skf.generateSecret(pbeKS);
    }

    static byte[] encryptBytes(byte[] bytes, String password, byte[] salt) throws InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Key key = deriveKey(password);
        PBEParameterSpec pbeParamSpec = new PBEParameterSpec(salt, 100);

        Cipher pbeCipher = Cipher.getInstance("PBEWITHMD5andDES");
        pbeCipher.init(Cipher.ENCRYPT_MODE, key, pbeParamSpec);
        return pbeCipher.doFinal(bytes);
    }

    static String encryptString(String str, String password, byte[] salt) {
        try {
            // Uses the platform default charset, and decryptString converts back with the same
            // default, so both ends must run with matching charsets.
            byte[] bytes = str.getBytes();
            byte[] encrypted = encryptBytes(bytes, password, salt);
            // Encoded with no line breaks, so the result is a single line of text.
            byte[] encoded = Base64Codec.encode(encrypted);
            return new String(encoded, "UTF-8");
        } catch (Throwable tr) {

        }
        return null;
    }

    static byte[] decryptBytes(byte[] encrypted, String password, byte[] salt) throws InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Key key = deriveKey(password);
        PBEParameterSpec pbeParamSpec = new PBEParameterSpec(salt, 100);
        Cipher pbeCipher = Cipher.getInstance("PBEWITHMD5andDES");
        pbeCipher.init(Cipher.DECRYPT_MODE, key, pbeParamSpec);
        return pbeCipher.doFinal(encrypted);
    }

    static String decryptString(String str, String password, byte[] salt) {
        try {
            byte[] bstr = str.getBytes();
            byte[] decoded = Base64Codec.decode(bstr);
            byte[] plain = decryptBytes(decoded, password, salt);
            return new String(plain);
        } catch (Throwable tr) {

        }
        return null;
    }

}
