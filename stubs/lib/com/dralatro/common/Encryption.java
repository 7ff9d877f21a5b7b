// Stand-in for the outside com.dralatro.common library's Encryption: DES in CFB8 mode without
// padding (output as long as input), key and IV = the first 8 UTF-8 bytes of the key, zero-padded.
package com.dralatro.common;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Encryption {

    public static void desEncryption(byte[] dest, byte[] src, String key) {
        crypt(Cipher.ENCRYPT_MODE, dest, src, key);
    }

    public static void desDecrypt(byte[] dest, byte[] src, String key) {
        crypt(Cipher.DECRYPT_MODE, dest, src, key);
    }

    private static void crypt(int mode, byte[] dest, byte[] src, String key) {
        byte[] keyBytes = Arrays.copyOf(key.getBytes(Charset.forName("UTF-8")), 8);
        try {
            Cipher cipher = Cipher.getInstance("DES/CFB8/NoPadding");
            cipher.init(mode, new SecretKeySpec(keyBytes, "DES"), new IvParameterSpec(keyBytes));
            cipher.doFinal(src, 0, src.length, dest, 0);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
