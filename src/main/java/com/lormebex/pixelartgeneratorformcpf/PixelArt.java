/*
 * Turns an image into a block creation. Each pixel is matched to the closest block colour from the
 * chosen packs and written as a row of thickness blocks, and the data array is then saved to the
 * output file. Progress goes out once per image column through the given Progress, in per mille.
 */
package com.lormebex.pixelartgeneratorformcpf;

import android.graphics.Bitmap;

import com.lormebex.creationdata.CreationData;

import java.io.File;

public class PixelArt {
	
	public final static int STATUS_GOOD = 0;
	public final static int STATUS_ERROR_LOADING_IMAGE = -1;
	public final static int STATUS_ERROR_SAVING_OUTPUT_FILE = -2;
	public static final int ORIENTATION_VERTICAL = 0;
	public static final int ORIENTATION_HORIZONTAL = 1;

	/**
	 * Converts an image into a block creation and writes it to a file.
	 * @return one of the STATUS_ constants
	 */
	public static int createPixelArt(String inFileName, double scale, int orientation, int thickness, int[] blockPacks, String outFileName, PixelArtAsync.Progress async) {
		boolean isHorizontalOrientation = (orientation == ORIENTATION_HORIZONTAL);
		
		Bitmap imageIn = ImageUtil.decodeScaledBitmap(inFileName, scale);
    	if (imageIn == null) {
    		return STATUS_ERROR_LOADING_IMAGE;
    	}
    	int imageOrientation = ImageUtil.getImageOrientation(inFileName);
    	int[] dims = ImageUtil.getImageDims(inFileName, scale);
    	
    	int width = imageIn.getWidth();
		int height = imageIn.getHeight();
		int totalBlocks = width * height;
		CreationData cdOut = new CreationData();
		// Horizontal art puts dims[1] along x with thickness as the height; vertical art puts
		// thickness along x and dims[1] as the height; dims[0] is the z size in both.
		if (isHorizontalOrientation)
			cdOut.createDataArray(CreationData.VERSION_FROM_SERVER_1, dims[1], thickness, dims[0]);
		else
			cdOut.createDataArray(CreationData.VERSION_FROM_SERVER_1, thickness, dims[1], dims[0]);
		
		int[] closestBlock;
		int x, y;
		int rotatedX;
		int rotatedY;
		for (int xImg = 0; xImg < width; xImg++) {
			for (int yImg = 0; yImg < height; yImg++) {
				int imgC = imageIn.getPixel(xImg, yImg);
				// Image rows count down from the top, so the row index is flipped before rotation:
				// with a height of 100, row 0 is passed as 99.
				int[] rotatedCoords = ImageUtil.getRotatedCoords(imageIn, xImg, height - yImg - 1, imageOrientation);
				rotatedX = rotatedCoords[0];
				rotatedY = rotatedCoords[1];
				// closestBlock[0] is the block id and closestBlock[1] its data value; both are
				// narrowed to bytes when stored.
				closestBlock = BlockColors.getClosestColorBlock(imgC, blockPacks);
				for (int zOut = 0; zOut < thickness; zOut++) {
					if (isHorizontalOrientation) {
						x = rotatedY;
						y = zOut;
						int z = rotatedX;
						cdOut.setId(x, y, z, (byte)closestBlock[0]);
						cdOut.setData(x, y, z, (byte)closestBlock[1]);
						cdOut.setBlockLight(x, y, z, (byte)0);
						cdOut.setSkyLight(x, y, z, (byte)15);
					}
					else {
						x = zOut;
						y = rotatedY;
						int z = rotatedX;
						cdOut.setId(x, y, z, (byte)closestBlock[0]);
						cdOut.setData(x, y, z, (byte)closestBlock[1]);
						cdOut.setBlockLight(x, y, z, (byte)0);
						cdOut.setSkyLight(x, y, z, (byte)15);
					}
				}
			}
			// Equals (xImg + 1) * 1000 / width; with a width of 200, finishing column 49 publishes
			// 250. async must not be null, since it is called for every column.
			double progressPerc = (double) (xImg + 1) * height * 1000 / totalBlocks;
			async.publish((int)progressPerc);
		}
		boolean result = cdOut.writeDataArrayToFile(new File(outFileName));
		
		if (result)
			return STATUS_GOOD;
		else
			return STATUS_ERROR_SAVING_OUTPUT_FILE;
	}
	
}
