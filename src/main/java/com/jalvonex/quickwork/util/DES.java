package com.jalvonex.quickwork.util;

import android.util.Base64;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES加解密（DES/ECB/PKCS5Padding，密钥取前8个字节）
 *
 */
public class DES {
	private static final String ALGORITHM = "DES/ECB/PKCS5Padding";
	private Key key;

	private DES(byte[] keyBytes) throws Exception {
		key = SecretKeyFactory.getInstance("DES").generateSecret(
				new DESKeySpec(keyBytes));
	}

	/** 密钥为字符串UTF-8字节的前8个 */
	public static DES getInstance(String key) {
		try {
			return new DES(key.getBytes("UTF-8"));
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	public static DES getInstance(byte[] key) throws Exception {
		return new DES(key);
	}

	public byte[] encrypt(byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance(ALGORITHM);
		cipher.init(Cipher.ENCRYPT_MODE, key);
		return cipher.doFinal(data);
	}

	private byte[] decrypt(byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance(ALGORITHM);
		cipher.init(Cipher.DECRYPT_MODE, key);
		return cipher.doFinal(data);
	}

	/**
	 * 本地保存密码用。调用处对明文用"DECODE"，对保存的密文用"ENCODE"取回明文，
	 * 所以"DECODE"为加密后Base64，"ENCODE"为Base64解码后解密。key为密钥，失败返回""
	 */
	public String authcode(String text, String operation, String key) {
		try {
			DES des = getInstance(key);
			if ("DECODE".equals(operation)) {
				return Base64.encodeToString(des.encrypt(text.getBytes("UTF-8")),
						Base64.NO_WRAP);
			}
			return new String(des.decrypt(Base64.decode(text, Base64.NO_WRAP)),
					"UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
}
