/*
 * Encrypts bytes with an RSA public key by cutting them into chunks that each fit one PKCS#1 v1.5
 * block, then concatenating the ciphertexts.
 */
package com.z9.channel.utils;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RSAUtils {

    private static final int PADDING_SIZE = 11;

    /**
     * RSA/ECB/PKCS1Padding with a Base64 X.509 public key, in as many blocks as the data needs.
     */
    public static byte[] encryptByPublicKey(byte[] data, String publicKey) throws Exception {
        X509EncodedKeySpec spec = new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT));
        RSAPublicKey key = (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(spec);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        // PKCS#1 v1.5 padding takes 11 bytes per block, so a 1024-bit key with 128-byte blocks
        // carries 117 data bytes per chunk; 300 bytes become chunks of 117, 117 and 66, giving 384
        // output bytes.
        int blockSize = (key.getModulus().bitLength() + 7) / 8 - PADDING_SIZE;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Empty data runs no chunk and returns an empty array.
        for (int offset = 0; offset < data.length; offset += blockSize) {
            out.write(cipher.doFinal(data, offset, Math.min(blockSize, data.length - offset)));
        }
        return out.toByteArray();
    }
}
