/*
 * Builds a new all-air chunk record that callers can fill in and store under a chunk key.
 */
package com.cydazo.leveldblib;

import java.util.Arrays;

/**
 * An all-air chunk record in the layout EditMap reads: 32768 block ids, then data, sky light and
 * block light of 16384 bytes each, the 256-byte column table at 81920 and 1024 more bytes.
 */
public class EmptyChunk {

	public static final int LENGTH = 83200;

	/**
	 * A new record on every call, with full sky light and everything else 0.
	 */
	public static byte[] getBytes() {
		byte[] chunk = new byte[LENGTH];
		// Sky light starts at 49152, after the 32768 ids and 16384 data bytes, and runs 16384
		// bytes to 65536.
		Arrays.fill(chunk, 49152, 65536, (byte) 0xFF);
		return chunk;
	}

}
