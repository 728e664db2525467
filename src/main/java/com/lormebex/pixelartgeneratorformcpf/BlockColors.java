/*
 * Matches a pixel colour to a block of the chosen packs. It compares the colour with each of the
 * 16 data values of every pack listed and keeps the closest one. Each pack index picks both a row
 * of PACK_COLORS and the block id in PACK_IDS, so the two tables must stay in the same order as
 * the PACK_ constants.
 */
package com.lormebex.pixelartgeneratorformcpf;

import android.graphics.Color;

/**
 * Blocks that pixel art can be built from, in packs, each block with the colour it shows.
 */
public class BlockColors {

	public static final int PACK_WOOL = 0;
	public static final int PACK_STAINED_CLAY = 1;

	private static final int[] PACK_IDS = { 35, 159 };

	// Colour of data 0 to 15 of each pack's block, white, orange, magenta, light blue, yellow,
	// lime, pink, gray, light gray, cyan, purple, blue, brown, green, red, black.
	private static final int[][] PACK_COLORS = {
		{ 0xDDDDDD, 0xDB7D3E, 0xB350BC, 0x6B8AC9, 0xB1A627, 0x41AE38, 0xD08499, 0x404040,
		  0x9AA1A1, 0x2E6E89, 0x7E3DB5, 0x2E388D, 0x4F321F, 0x35461B, 0x963430, 0x191616 },
		{ 0xD1B2A1, 0xA15325, 0x95586C, 0x716C89, 0xBA8523, 0x677534, 0xA14E4E, 0x392A23,
		  0x876B62, 0x575B5B, 0x764656, 0x4A3B5B, 0x4D3323, 0x4C532A, 0x8E3C2E, 0x251610 }
	};

	/**
	 * {id, data} of the block of the chosen packs whose colour is nearest to the pixel's RGB.
	 */
	public static int[] getClosestColorBlock(int color, int[] blockPacks) {
		// With an empty blockPacks array the loop never runs, and {0, 0} is returned.
		int[] closest = { 0, 0 };
		long closestDistance = Long.MAX_VALUE;
		for (int pack : blockPacks) {
			for (int data = 0; data < 16; data++) {
				int c = PACK_COLORS[pack][data];
				long dr = Color.red(color) - Color.red(c);
				long dg = Color.green(color) - Color.green(c);
				long db = Color.blue(color) - Color.blue(c);
				// This is the squared RGB distance; skipping the square root keeps the same order.
				// Alpha is ignored. Pure white against 0xDDDDDD gives 34² × 3 = 3468.
				long distance = dr * dr + dg * dg + db * db;
				// The strict < keeps the first of equal matches, so an earlier pack and a lower
				// data value win ties.
				if (distance < closestDistance) {
					closestDistance = distance;
					closest = new int[] { PACK_IDS[pack], data };
				}
			}
		}
		return closest;
	}

}
