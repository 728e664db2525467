/*
 * Runs the pixel art conversion under Robolectric on images drawn in the test, then loads the
 * saved creation and checks its blocks, a paste into a world, EXIF turn handling, colour matching
 * across packs and error statuses. convert starts the async task, then idles the main looper until
 * the listener records a status, so each call takes exactly one result in order. image draws a 2x3
 * grid of known colours, each scaled up to side pixels. turnedJpeg splices an EXIF segment right
 * after the JPEG start marker.
 */
package com.lormebex.pixelartgeneratorformcpf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Looper;

import com.cydazo.leveldblib.Db;
import com.cydazo.leveldblib.EditMap;
import com.cydazo.leveldblib.WorldTest;
import com.lormebex.creationdata.CreationData;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;

@RunWith(RobolectricTestRunner.class)
public class PixelArtTest {
	static final int WHITE = 0xDDDDDD, ORANGE = 0xDB7D3E, BLUE = 0x2E388D, LIME = 0x41AE38, RED = 0x963430, BLACK = 0x191616;
	/** Colours of a 2x3 image by (x, y), y down, and the wool data each stands for. */
	static final int[][] IMAGE = { { WHITE, ORANGE, BLUE }, { LIME, RED, BLACK } };
	/**
	 * WOOL[x][y] is the wool data expected for the colour IMAGE[x][y].
	 */
	static final int[][] WOOL = { { 0, 1, 11 }, { 5, 14, 15 } };

	Activity activity;
	/**
	 * Filled by the listener when a task completes; convert waits on this list and removes the
	 * first status.
	 */
	final List<Integer> results = new ArrayList<Integer>();
	final PixelArtAsyncTaskListener listener = new PixelArtAsyncTaskListener() {
		public void onTaskComplete(PixelArtAsync task, int status) {
			results.add(status);
		}
	};

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	int convert(ProgressDialog dialog, String image, double scale, int orientation, int thickness, int[] packs, String out) throws Exception {
		assertTrue(new PixelArtAsync(activity, dialog, listener).convert(image, scale, orientation, thickness, packs, out));
		// Waits up to 6000 rounds of 5 ms, about 30 seconds, idling the main looper so the posted
		// completion can run; if none arrives, remove(0) throws.
		for (int i = 0; i < 6000 && results.isEmpty(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
		return results.remove(0);
	}

	/** The image drawn with each pixel as a side x side square. */
	File image(String format, int side) throws Exception {
		BufferedImage image = new BufferedImage(2 * side, 3 * side, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 2 * side; x++)
			for (int y = 0; y < 3 * side; y++)
				image.setRGB(x, y, IMAGE[x / side][y / side]);
		File file = new File(activity.getFilesDir(), "image." + format);
		ImageIO.write(image, format, file);
		return file;
	}

	/** The JPEG with an EXIF block saying it must be turned 90 degrees clockwise (orientation 6). */
	File turnedJpeg() throws Exception {
		byte[] jpeg = Files.readAllBytes(image("jpg", 16).toPath());
		byte[] exif = { (byte) 0xFF, (byte) 0xE1, 0, 34, 'E', 'x', 'i', 'f', 0, 0, 'M', 'M', 0, 42, 0, 0, 0, 8, 0, 1,
				0x01, 0x12, 0, 3, 0, 0, 0, 1, 0, 6, 0, 0, 0, 0, 0, 0 };
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The first two bytes are the JPEG start marker; the EXIF segment goes straight after it,
		// and the rest of the file follows.
		out.write(jpeg, 0, 2);
		out.write(exif);
		out.write(jpeg, 2, jpeg.length - 2);
		File file = new File(activity.getFilesDir(), "turned.jpg");
		Files.write(file.toPath(), out.toByteArray());
		return file;
	}

	CreationData load(String path) {
		CreationData cd = new CreationData(false);
		assertTrue(cd.loadDataArrayFromFile(new File(path)));
		// Every output in these tests loads as the server layout.
		assertEquals(CreationData.VERSION_FROM_SERVER_1, cd.getVersion());
		return cd;
	}

	@Test
	public void turnsAnImageIntoACreationThatPastes() throws Exception {
		ProgressDialog dialog = new ProgressDialog(activity);
		String out = new File(activity.getFilesDir(), "art.zip").getPath();
		int[] wool = { BlockColors.PACK_WOOL };
		// Vertical with thickness 2 gives a creation 2 deep, 3 high and 2 wide.
		assertEquals(PixelArt.STATUS_GOOD, convert(dialog, image("png", 1).getPath(), 1.0, PixelArt.ORIENTATION_VERTICAL, 2, wool, out));
		assertEquals(1000, dialog.getProgress());
		assertFalse(dialog.isShowing());
		CreationData cd = load(out);
		assertEquals(2, cd.getDimX());
		assertEquals(3, cd.getDimY());
		assertEquals(2, cd.getDimZ());
		for (int x = 0; x < 2; x++)
			for (int y = 0; y < 3; y++)
				for (int depth = 0; depth < 2; depth++) {
					// Image x maps to z and thickness to x, and image y is flipped to 2 - y so the
					// top row is highest; every block is id 35.
					assertEquals(35, cd.getId(depth, 2 - y, x));
					assertEquals(WOOL[x][y], cd.getData(depth, 2 - y, x));
				}

		// The creation pastes into a world: its top row lands highest.
		new File(activity.getFilesDir(), "world").mkdir();
		String dbDir = new File(activity.getFilesDir(), "world/db").getPath();
		Db db = new Db(dbDir);
		// Seeds the world with one chunk so the paste at (4, 10, 4) facing 0 has a target.
		db.put(WorldTest.chunkKey(0, 0, 48), WorldTest.chunk());
		db.destroy();
		EditMap map = new EditMap(dbDir);
		assertTrue(map.pasteFromFile(4, 10, 4, 0, 0, new File(out)));
		map.close();
		map = new EditMap(dbDir);
		// The top-left pixel lands at y 10 + 2 = 12 in depth layer x = 5, and the bottom-right
		// pixel at y 10, z 5.
		assertEquals(35, map.getBlockIdAtPos(5, 12, 4));
		assertEquals(WOOL[0][0], map.getBlockDamageAtPos(5, 12, 4));
		assertEquals(WOOL[1][2], map.getBlockDamageAtPos(4, 10, 5));
		map.close();

		// Horizontal with thickness 1 lays the image flat: creation x = 2 - image y and z = image
		// x, so (2, 0, 1) holds pixel (1, 0).
		assertEquals(PixelArt.STATUS_GOOD, convert(null, image("png", 1).getPath(), 1.0, PixelArt.ORIENTATION_HORIZONTAL, 1, wool, out));
		cd = load(out);
		assertEquals(3, cd.getDimX());
		assertEquals(1, cd.getDimY());
		assertEquals(WOOL[1][0], cd.getData(2, 0, 1));
		assertEquals(WOOL[0][2], cd.getData(0, 0, 0));
	}

	@Test
	public void anImageTurnedByExifComesOutUpright() throws Exception {
		String out = new File(activity.getFilesDir(), "art").getPath();
		String jpeg = turnedJpeg().getPath();
		assertEquals(90, ImageUtil.getImageOrientation(jpeg));
		// The 32x48 image turned by 90 degrees and scaled by 1/16 measures 3 by 2.
		assertArrayEquals(new int[] { 3, 2 }, ImageUtil.getImageDims(jpeg, 1 / 16.0));
		assertEquals(PixelArt.STATUS_GOOD, convert(null, jpeg, 1 / 16.0, PixelArt.ORIENTATION_VERTICAL, 1, new int[] { BlockColors.PACK_WOOL }, out));
		CreationData cd = load(out);
		assertEquals(2, cd.getDimY());
		assertEquals(3, cd.getDimZ());
		// Upright, the image's left column is its top row, read from the bottom up.
		for (int x = 0; x < 2; x++)
			for (int y = 0; y < 3; y++)
				assertEquals(WOOL[x][y], cd.getData(0, 1 - x, 2 - y));
	}

	@Test
	public void nearestColourComesFromTheChosenPacksOnly() {
		assertArrayEquals(new int[] { 35, 14 }, BlockColors.getClosestColorBlock(0xFF9A3531, new int[] { BlockColors.PACK_WOOL }));
		int[] clay = BlockColors.getClosestColorBlock(0xFF9A3531, new int[] { BlockColors.PACK_STAINED_CLAY });
		assertEquals(159, clay[0]);
		assertEquals(14, clay[1]);
		// 0xFF963430 is exactly the RED used as wool data 14 above, so wool wins even though clay
		// is listed first.
		assertArrayEquals(new int[] { 35, 14 },
				BlockColors.getClosestColorBlock(0xFF963430, new int[] { BlockColors.PACK_STAINED_CLAY, BlockColors.PACK_WOOL }));
	}

	@Test
	public void reportsWhatItCannotReadOrWrite() throws Exception {
		// The host decodes anything by default; a device refuses data that is not an image.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		File text = new File(activity.getFilesDir(), "notes.txt");
		Files.write(text.toPath(), "not an image".getBytes());
		String out = new File(activity.getFilesDir(), "art.zip").getPath();
		int[] wool = { BlockColors.PACK_WOOL };
		assertEquals(PixelArt.STATUS_ERROR_LOADING_IMAGE, convert(null, text.getPath(), 1.0, PixelArt.ORIENTATION_VERTICAL, 1, wool, out));
		// The parent directory does not exist, so the conversion runs but saving fails.
		String nowhere = new File(activity.getFilesDir(), "missing/art.zip").getPath();
		assertEquals(PixelArt.STATUS_ERROR_SAVING_OUTPUT_FILE, convert(null, image("png", 1).getPath(), 1.0, PixelArt.ORIENTATION_VERTICAL, 1, wool, nowhere));
		// A null image path makes convert return false at once, so no status is added to results.
		assertFalse(new PixelArtAsync(activity, null, listener).convert(null, 1.0, PixelArt.ORIENTATION_VERTICAL, 1, wool, out));
	}
}
