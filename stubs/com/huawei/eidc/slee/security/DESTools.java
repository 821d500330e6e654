// Stand-in for Huawei eIDC's DESTools: DES/ECB/PKCS5Padding with the key's first 16 chars read two by two as hex digits, the way util.Sample builds its key.
package com.huawei.eidc.slee.security;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class DESTools {
	private final SecretKeySpec key;

	private DESTools(byte[] key) {
		this.key = new SecretKeySpec(key, "DES");
	}

	public static DESTools getInstance(String hexKey) {
		byte[] k = new byte[8];
		for (int i = 0; i < 8; i++) {
			k[i] = (byte) (digit(hexKey.charAt(i * 2)) * 16 + digit(hexKey.charAt(i * 2 + 1)));
		}
		return new DESTools(k);
	}

	private static int digit(char c) {
		return c >= 'a' && c <= 'f' ? c - 'a' + 10 : c - '0';
	}

	public byte[] decrypt(byte[] data) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, key);
		return cipher.doFinal(data);
	}
}
