// Stand-in for Huawei eIDC's Base64 helper: standard Base64.
package com.huawei.eidc.slee.security;

public class Base64 {
	public static String encode(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}

	public static byte[] decode(String text) {
		return java.util.Base64.getDecoder().decode(text);
	}
}
