/*
 * Encrypts a byte array with a DES key built from a string, using the algorithm name from Const
 * for both the key factory and the cipher.
 */
package com.mirazo.appsearch.util;

import com.mirazo.appsearch.constant.Const;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES加密
 */
public class EncryptUtil {

	/**
	 * 用key的前8个字节作DES密钥加密数据
	 * @param data
	 * @param key
	 * @return
	 * @throws Exception
	 */
	public static byte[] encryptData(byte[] data, String key) throws Exception {
		// The key string is turned into bytes with the platform default charset, and DESKeySpec
		// throws InvalidKeyException when that gives fewer than eight bytes.
		DESKeySpec desKeySpec = new DESKeySpec(key.getBytes());
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(Const.DES_Algorithm);
		SecretKey secretKey = keyFactory.generateSecret(desKeySpec);
		Cipher cipher = Cipher.getInstance(Const.DES_Algorithm);
		cipher.init(Cipher.ENCRYPT_MODE, secretKey);
		return cipher.doFinal(data);
	}
}
