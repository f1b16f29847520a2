package com.net.two.nine.three.tel.telink.utils;

/**
 * 블록 단위 패딩 처리 유틸리티
 */
public final class PKCS5Padding {

	/**
	 * 블록사이즈의 배수가 되도록 패딩 길이 값으로 패딩
	 * 
	 * @param in 입력값
	 * @param block_size 블록사이즈
	 * @return 패딩된 값 or null (입력이 null일 때)
	 */
	public static byte[] pad (byte[] in, int block_size) {
		if (in == null) {
			return (null);
		}

		// The padding length is always 1 to block_size. An input that already fills whole blocks
		// gets a full extra block: 16 bytes with block_size 16 give 32 bytes, and 10 bytes give
		// 16.
		int padding = block_size - in.length%block_size;
		byte[] out = new byte[in.length + padding];
		System.arraycopy(in, 0, out, 0, in.length);
		for (int i=in.length; i<out.length; i++)
			out[i] = (byte)padding;
			
		return (out);
	}


	/**
	 * 마지막 바이트 값 만큼의 패딩을 제거
	 * 
	 * @param in 패딩된 값
	 * @param block_size 블록사이즈
	 * @return byte[] 패딩이 제거된 값 or null (패딩이 올바르지 않을 때)
	 */
	public static byte[] unpad (byte[] in, int block_size) {
		byte[] out;

		if (in != null) {
			int i;
			int padding = in[in.length-1] & 0xff;
			// The padding length is read as an unsigned value from the last byte. It must be
			// 1..block_size, or null is returned.
			if (padding < 1 || padding > block_size) return(null);
			
			for (i=in.length-padding; i<in.length; i++) {
				if (in[i] != padding) return(null);
			}

			out = new byte[in.length - padding];
			System.arraycopy(in, 0, out, 0, in.length - padding);
		}
		else {
			out = null;
		}

		return (out);
	}
}
