/*
 * Encodes and decodes the 4-byte frame length and joins header and body arrays.
 */
package com.jalvonex.quickwork.im;

/**
 * Socket帧的4字节长度头（大端，网络字节序）
 */
public class ByteUtil {

	public static byte[] intToBytes(int value) {
		// Example: 258 becomes {0, 0, 1, 2}.
		return new byte[] { (byte) (value >> 24), (byte) (value >> 16),
				(byte) (value >> 8), (byte) value };
	}

	/** 从offset开始读4个字节 */
	public static int bytesToInt(byte[] src, int offset) {
		// Masking with 0xFF stops sign extension, so a byte of -1 adds 255 rather than -1; src
		// needs at least offset + 4 bytes.
		return ((src[offset] & 0xFF) << 24) | ((src[offset + 1] & 0xFF) << 16)
				| ((src[offset + 2] & 0xFF) << 8) | (src[offset + 3] & 0xFF);
	}

	/** a在前b在后合并 */
	public static byte[] byteMerger(byte[] a, byte[] b) {
		byte[] result = new byte[a.length + b.length];
		System.arraycopy(a, 0, result, 0, a.length);
		System.arraycopy(b, 0, result, a.length, b.length);
		return result;
	}
}
