/*
 * Encrypts data with an RSA public key given as X.509 DER bytes, using PKCS#1 v1.5 padding. Input
 * of up to 245 bytes becomes a single ciphertext block. Longer input is cut into chunks of at most
 * 245 bytes, and each chunk is encrypted on its own. The ciphertexts are joined in order with the
 * ASCII bytes of "#PART#" placed between them.
 */
package com.valbelix.library.encryption;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;

public class RsaUtils {
    public static final byte[] partMarker = "#PART#".getBytes();

    /**
     * 分段加密数据
     */
    public static byte[] encryptSplit(byte[] data, byte[] key) throws Exception {
        byte[] resultBytes;
        int bytesLen = data.length;
        // 245 is the PKCS#1 v1.5 plaintext limit for a 2048-bit key (256 minus 11 bytes of
        // padding); data that fits is sent as one block with no marker.
        if (bytesLen <= 245) {
            resultBytes = encryptBlock(data, key);
        } else {
            EncryptionLogger.logError("encryptByPublicKeyForSpilt datalen = " + bytesLen);
            // Bytes are collected boxed in a list that grows past its initial 2048 capacity as
            // needed, then copied into resultBytes at the end.
            final List<Byte> cryptoByteList = new ArrayList<>(2048);
            byte[] tempBuff = new byte[245];
            int count = 0, partCount = 0;
            for (int n = 0; n < bytesLen; ++n) {
                tempBuff[count++] = data[n];
                //tail data or no this is not 245's multiple
                if (count == 245 || n == bytesLen - 1) {
                    ++partCount;

                    // The marker goes before every chunk except the first, so it appears only
                    // between ciphertexts.
                    if (partCount != 1) {
                        for (byte aPartMarker : partMarker) {
                            cryptoByteList.add(aPartMarker);
                        }
                    }

                    byte[] cryptoTempArray = encryptBlock(tempBuff, key);

                    for (byte aCryptoTempArray : cryptoTempArray) {
                        cryptoByteList.add(aCryptoTempArray);
                    }

                    if (n == bytesLen - 1) {
                        tempBuff = null;
                    } else {
                        // The next buffer is sized to the bytes left, capped at 245, so the final
                        // chunk carries no trailing zeros; with 600 bytes, after n=489 this is
                        // min(245, 110) = 110.
                        tempBuff = new byte[Math.min(245, bytesLen - n - 1)];
                    }
                    count = 0;
                }
            }
            resultBytes = new byte[cryptoByteList.size()];
            int i = 0;
            for (Byte b : cryptoByteList) {
                resultBytes[i++] = b.byteValue();
            }
        }
        return resultBytes;
    }


    /**
     * A key factory, public key and cipher are built afresh on every call, so each chunk re-parses
     * the key bytes.
     */
    public static byte[] encryptBlock(byte[] inputData, byte[] publicKey)
            throws Exception {
        //获取公钥
        X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(publicKey);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PublicKey myPublicKey = keyFactory.generatePublic(x509KeySpec);

        //加密
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, myPublicKey);
        return cipher.doFinal(inputData);
    }

}
