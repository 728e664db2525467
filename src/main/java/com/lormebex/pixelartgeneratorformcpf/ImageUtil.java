/*
 * Reads image files for pixel art: decoding scaled bitmaps, reading the EXIF turn, and mapping
 * pixels into the upright image. getImageDims and getRotatedCoords both rely on
 * getImageOrientation, so one orientation value must be used for sizing and for placing pixels.
 * decodeScaledBitmap does not turn the bitmap, so its pixels must go through getRotatedCoords.
 */
package com.lormebex.pixelartgeneratorformcpf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;

import java.io.IOException;

public class ImageUtil {

	private static int scaled(int length, double scale) {
		// Never returns less than 1: a 3-pixel side at scale 0.1 rounds to 0 and becomes 1.
		return Math.max(1, (int) Math.round(length * scale));
	}

	/**
	 * The image file scaled by scale, or null when it can't be decoded.
	 */
	public static Bitmap decodeScaledBitmap(String path, double scale) {
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap == null) {
			return null;
		}
		return Bitmap.createScaledBitmap(bitmap, scaled(bitmap.getWidth(), scale), scaled(bitmap.getHeight(), scale), true);
	}

	/**
	 * The clockwise turn, in degrees, that the EXIF orientation asks for; 0 without one.
	 */
	public static int getImageOrientation(String path) {
		try {
			// Flipped and transposed orientations fall to the default and count as no turn.
			switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			return 0;
		}
	}

	/**
	 * {width, height} of the scaled image once turned upright.
	 */
	public static int[] getImageDims(String path, double scale) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds only the size is read into options, and no bitmap is kept.
		BitmapFactory.decodeFile(path, options);
		int width = scaled(options.outWidth, scale);
		int height = scaled(options.outHeight, scale);
		int orientation = getImageOrientation(path);
		// A quarter turn swaps the sides, so a 4x3 bitmap at 90 degrees is 3 wide and 4 high
		// upright.
		return (orientation == 90 || orientation == 270) ? new int[] { height, width } : new int[] { width, height };
	}

	/**
	 * {x, y} of pixel (x, y) of the bitmap in the upright image, y counting up from the bottom
	 * row as PixelArt passes it.
	 */
	public static int[] getRotatedCoords(Bitmap bitmap, int x, int y, int orientation) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		switch (orientation) {
		case 90:
			// For a 4x3 bitmap at 90 degrees, pixel (0, 0) maps to (0, 3) of the 3x4 upright
			// image.
			return new int[] { y, width - x - 1 };
		case 180:
			return new int[] { width - x - 1, height - y - 1 };
		case 270:
			return new int[] { height - y - 1, x };
		default:
			return new int[] { x, y };
		}
	}

}
