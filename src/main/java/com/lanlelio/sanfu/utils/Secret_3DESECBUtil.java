/*
 * Encrypts a string with Triple DES in ECB mode with PKCS5 padding, using a fixed built-in key.
 * The ciphertext is returned as single-line Base64 text.
 */
package com.lanlelio.sanfu.utils;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

public class Secret_3DESECBUtil {

	/** 与服务器约定的24字节密钥 */
	private static final String KEY = "lanlelio-sanfu-match-key";

	/**
	 * 3DES(DESede/ECB/PKCS5Padding)加密,结果为标准Base64
	 */
	public static String encryptThreeDESECB(String data) throws Exception {
		// DESedeKeySpec takes the first 24 bytes of the UTF-8 key and throws InvalidKeyException
		// if fewer are given.
		DESedeKeySpec spec = new DESedeKeySpec(KEY.getBytes("UTF-8"));
		Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DESede").generateSecret(spec));
		return Secret_Base64Utils.encode(cipher.doFinal(data.getBytes("UTF-8")));
	}

}
