/*
 * Drives the world-editing classes end to end on real db folders under a Robolectric activity.
 * world builds a world folder holding a level.dat, a 3x3 grid of chunks from chunk() and a player
 * record; id, damage and blockEntities then reopen the folder to check what landed on disk.
 * EditMapAsync work reports through listener on the main looper, so await idles that looper until
 * a status arrives. Each helper opens and destroys its own Db, because a second Db on a folder
 * that is still open fails to open, as dbStoresAndWalksRecords shows.
 */
package com.cydazo.leveldblib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Environment;
import android.os.Looper;

import com.google.common.io.LittleEndianDataOutputStream;
import com.lormebex.creationdata.CreationData;
import com.lormebex.creationdata.Tag;
import com.lormebex.creationdata.Tag.Type;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Worlds are built under the external storage folder that DbInterface scans. */
@RunWith(RobolectricTestRunner.class)
public class WorldTest {
	/**
	 * Block ids used in the built worlds and the expected results.
	 */
	static final byte STONE = 1, DIRT = 3, PLANKS = 5, STAIRS = 53;

	Activity activity;
	File worlds;
	int worldCount = 0;
	/**
	 * Filled by listener with each finished task's status and drained by await, oldest first.
	 */
	final List<Integer> results = new ArrayList<Integer>();
	final AsyncTaskListener listener = new AsyncTaskListener() {
		public void onTaskComplete(int status) {
			results.add(status);
		}
	};

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		worlds = new File(Environment.getExternalStorageDirectory(), "games/com.mojang/minecraftWorlds");
	}

	/** Waits for the task that was started last and returns its status. */
	int await() throws InterruptedException {
		// Runs the main looper up to 6000 times, 5 ms apart, so a task's completion callback can
		// post its status. If none arrives, remove(0) throws and the test fails.
		for (int i = 0; i < 6000 && results.isEmpty(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
		return results.remove(0);
	}

	public static byte[] chunkKey(int cx, int cz, int tag) {
		// The key is cx and cz as little-endian ints followed by one tag byte. cx = -1 gives four
		// 0xFF bytes. Tag 48 holds the chunk record and tag 49 its block entities here.
		return new byte[] { (byte) cx, (byte) (cx >> 8), (byte) (cx >> 16), (byte) (cx >> 24), (byte) cz, (byte) (cz >> 8),
				(byte) (cz >> 16), (byte) (cz >> 24), (byte) tag };
	}

	/** A chunk of stone up to y 3 with a dirt column at its local (1, 2), up to y 5. */
	public static byte[] chunk() {
		byte[] chunk = EmptyChunk.getBytes();
		for (int x = 0; x < 16; x++)
			for (int z = 0; z < 16; z++)
				for (int y = 0; y <= 3; y++)
					chunk[(x * 16 + z) * 128 + y] = STONE;
		for (int y = 4; y <= 5; y++)
			chunk[(1 * 16 + 2) * 128 + y] = DIRT;
		return chunk;
	}

	static void putPlayer(String dbDir, float x, float y, float z, float yaw) throws IOException {
		Tag player = EditLevelTest.compound("", EditLevelTest.floats("Pos", x, y, z), EditLevelTest.floats("Rotation", yaw, 0f));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		player.writeToBytes(new LittleEndianDataOutputStream(bytes));
		Db db = new Db(dbDir);
		db.put("~local_player".getBytes(), bytes.toByteArray());
		db.destroy();
	}

	/** A world with chunks -1..1 each way, the player at (x, y, z) looking along yaw. */
	String world(String name, int generator, float x, float y, float z, float yaw) throws IOException {
		File dir = new File(worlds, name);
		EditLevelTest.writeLevel(new File(dir, "level.dat"), generator, 0, EditLevelTest.slot(0, 0, 65535, 0));
		// Gives each world's level.dat its own modification time, one second after the last, so
		// that newest-world lookups never tie.
		new File(dir, "level.dat").setLastModified(1000000000000L + 1000 * worldCount++);
		String dbDir = dir + "/db";
		// The chunks are stored and this Db destroyed before putPlayer opens its own Db on the
		// same folder.
		Db db = new Db(dbDir);
		for (int cx = -1; cx <= 1; cx++)
			for (int cz = -1; cz <= 1; cz++)
				db.put(chunkKey(cx, cz, 48), chunk());
		db.destroy();
		putPlayer(dbDir, x, y, z, yaw);
		return dbDir;
	}

	static int id(String dbDir, int x, int y, int z) {
		EditMap map = new EditMap(dbDir);
		int id = map.getBlockIdAtPos(x, y, z);
		map.close();
		return id;
	}

	static int damage(String dbDir, int x, int y, int z) {
		EditMap map = new EditMap(dbDir);
		int damage = map.getBlockDamageAtPos(x, y, z);
		map.close();
		return damage;
	}

	static BlockEntityContainer blockEntities(String dbDir, int cx, int cz) {
		Db db = new Db(dbDir);
		// Reads the block-entity record stored under tag 49 of chunk (cx, cz).
		BlockEntityContainer container = new BlockEntityContainer(db.get(chunkKey(cx, cz, 49)));
		db.destroy();
		return container;
	}

	static Tag entity(String id, int x, int y, int z) {
		return EditLevelTest.compound(null, new Tag(Type.TAG_String, "id", id), new Tag(Type.TAG_Int, "x", x), new Tag(Type.TAG_Int, "y", y),
				new Tag(Type.TAG_Int, "z", z));
	}

	/** A 3x2x4 version-2 creation: planks on the floor, stairs at (2, 1, 0), a chest at (0, 1, 3). */
	File creation() {
		CreationData cd = new CreationData(false);
		cd.createDataArray(CreationData.VERSION_FROM_SERVER_1, 3, 2, 4);
		for (int x = 0; x < 3; x++)
			for (int z = 0; z < 4; z++) {
				cd.setId(x, 0, z, PLANKS);
				// Giving each floor cell data x + z lets a wrong turn show up as a data mismatch,
				// not just an id mismatch.
				cd.setData(x, 0, z, (byte) (x + z));
			}
		cd.setId(2, 1, 0, STAIRS);
		cd.setId(0, 1, 3, (byte) 54);
		// Fully qualified because the same-package BlockEntityContainer is a different class, used
		// by blockEntities.
		cd.setBlockEntityContainer(new com.lormebex.creationdata.BlockEntityContainer(
				new Tag(Type.TAG_List, "TileEntities", new Tag[] { entity("Chest", 0, 1, 3) })));
		File file = new File(activity.getFilesDir(), "creation.zip");
		assertTrue(cd.writeDataArrayToFile(file));
		return file;
	}

	@Test
	public void findsTheLatestWorld() throws IOException {
		DbInterface none = new DbInterface(activity, listener);
		// No world exists yet, so the lookup fails and shows its toast.
		assertEquals(DbInterface.STATUS_FIND_WORLD_FAIL, none.updateLatestWorld());
		assertEquals(activity.getString(R.string.could_not_locate_world_files), ShadowToast.getTextOfLatestToast());

		String older = world("older", 1, 0, 70, 0, 0);
		String newer = world("newer", 1, 0, 70, 0, 0);
		new File(new File(older).getParent(), "level.dat").setLastModified(1000000000000L);
		// Explicit times decide which world is newest, whatever order they were built in.
		new File(new File(newer).getParent(), "level.dat").setLastModified(1100000000000L);
		DbInterface dbInterface = new DbInterface(activity, listener);
		assertEquals(DbInterface.STATUS_FIND_WORLD_SUCCESS, dbInterface.updateLatestWorld());
		assertEquals(newer, dbInterface.getLatestWorld());

		File old = new File(worlds, "old");
		// This level.dat, just written, is newer than both times set above. Its folder has no db,
		// so the newest world is reported as an old version.
		EditLevelTest.writeLevel(new File(old, "level.dat"), 1, 0, EditLevelTest.slot(0, 0, 65535, 0));
		assertEquals(DbInterface.STATUS_FIND_WORLD_OLD_VERSION, dbInterface.updateLatestWorld());
		assertEquals(activity.getString(R.string.error_old_version), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void readsThePositionAndFacingEvenWhileTheWorldIsLocked() throws IOException {
		String dbDir = world("w", 1, 5.5f, 70.2f, -3.5f, 123.4f);
		DbInterface dbInterface = new DbInterface(activity, listener);
		assertArrayEquals(new int[] { 5, 70, -4 }, dbInterface.getPos());
		assertFalse(dbInterface.isGetPositionError());
		assertEquals(123, dbInterface.getXZRotation());

		// game holds the world's folder open; the position must still read while it does.
		Db game = new Db(dbDir);
		assertTrue(game.getStatus());
		assertArrayEquals(new int[] { 5, 70, -4 }, dbInterface.getPos());
		assertFalse(dbInterface.isGetPositionError());
		assertEquals(123, dbInterface.getXZRotation());
		assertFalse(dbInterface.isGetRotationError());
		game.destroy();
		// Any w/tempdb folder used while the world was held is gone by now.
		assertFalse(new File(worlds, "w/tempdb").exists());

		Db db = new Db(dbDir);
		db.delete("~local_player".getBytes());
		db.destroy();
		// Without a player record, the position falls back to {0, 1, 0} and the rotation to 0,
		// both error flags are set, and a toast is shown.
		assertArrayEquals(new int[] { 0, 1, 0 }, dbInterface.getPos());
		assertTrue(dbInterface.isGetPositionError());
		assertEquals(activity.getString(R.string.error_getting_position), ShadowToast.getTextOfLatestToast());
		assertEquals(0, dbInterface.getXZRotation());
		assertTrue(dbInterface.isGetRotationError());
		// The copies read above are closed, so the locked world reads again once the player is saved.
		putPlayer(dbDir, 5.5f, 70.2f, -3.5f, 123.4f);
		game = new Db(dbDir);
		assertArrayEquals(new int[] { 5, 70, -4 }, dbInterface.getPos());
		game.destroy();
	}

	@Test
	public void selectsABox() throws IOException {
		DbInterface dbInterface = new DbInterface(activity, listener);
		// Before any world exists, neither kind of start can begin a selection.
		assertEquals(DbInterface.STATUS_SELECT_NO_WORLD, dbInterface.startEndSelection());
		assertEquals(DbInterface.STATUS_SELECT_NO_WORLD, dbInterface.startSelection());
		assertEquals(DbInterface.STATUS_SELECTION_NONE, dbInterface.getSelectionStatus());

		// A world played after construction is found when the selection starts.
		String dbDir = world("w", 1, 9.5f, 6f, 4.5f, 0);
		assertEquals(DbInterface.STATUS_SELECT_SUCCESS, dbInterface.startEndSelection());
		assertEquals("Selection started at (9, 3, 4)", ShadowToast.getTextOfLatestToast());
		putPlayer(dbDir, -2.5f, 200f, 1.5f, 0);
		assertEquals(DbInterface.STATUS_SELECT_SUCCESS, dbInterface.startEndSelection());
		assertEquals("Selection ended at (9, 198, 4)", ShadowToast.getTextOfLatestToast());
		// The strings hold the box's low and high corners, with y capped at 127. The dimensions
		// follow: 9 - (-3) + 1 = 13, 127 - 3 + 1 = 125 and 4 - 1 + 1 = 4.
		assertEquals("(-3, 3, 1)", dbInterface.getStartPosString());
		assertEquals("(9, 127, 4)", dbInterface.getEndPosString());
		assertEquals(13, dbInterface.getDimX());
		assertEquals(125, dbInterface.getDimY());
		assertEquals(4, dbInterface.getDimZ());
		// A third call on a finished box is refused.
		assertEquals(DbInterface.STATUS_SELECT_ALREADY_SELECTED, dbInterface.startEndSelection());

		// Only the end is cleared, so the start stays and startSelection is refused.
		dbInterface.clearEndSelection();
		assertEquals(DbInterface.STATUS_SELECTION_STARTED, dbInterface.getSelectionStatus());
		assertEquals(DbInterface.STATUS_SELECT_ALREADY_SELECTED, dbInterface.startSelection());
		assertEquals(DbInterface.STATUS_SELECT_SUCCESS, dbInterface.endSelection());
		// The player is still at (-2.5, 200, 1.5), which gives (-3, 127, 1) once y is capped.
		assertEquals("(-3, 127, 1)", dbInterface.getEndPosString());
		dbInterface.clearSelection();
		// After a full clear there is no start, so ending is refused until a new start.
		assertEquals(DbInterface.STATUS_SELECT_NOT_STARTED, dbInterface.endSelection());
		assertEquals(DbInterface.STATUS_SELECT_SUCCESS, dbInterface.startSelection());
		assertEquals("(-3, 127, 1)", dbInterface.getStartPosString());
	}

	@Test
	public void copiesTheSelectionToACreationFile() throws Exception {
		String dbDir = world("w", 1, 0.5f, 8f, 1.5f, 0);
		Db db = new Db(dbDir);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The chest goes into chunk (0, 0)'s tag-49 record at world (1, 5, 2), the top of the dirt
		// column.
		entity("Chest", 1, 5, 2).writeToBytes(new LittleEndianDataOutputStream(bytes));
		db.put(chunkKey(0, 0, 49), bytes.toByteArray());
		db.destroy();
		DbInterface dbInterface = new DbInterface(activity, listener);
		dbInterface.startEndSelection();
		putPlayer(dbDir, 2.5f, 8f, 3.5f, 0);
		dbInterface.startEndSelection();
		assertEquals("(0, 5, 1)", dbInterface.getStartPosString());
		// The box is 3 by 2 by 3: x 0 to 2, y 5 to 6, z 1 to 3.
		assertEquals("(2, 6, 3)", dbInterface.getEndPosString());

		File file = new File(activity.getFilesDir(), "copy.zip");
		assertTrue(dbInterface.copySelectionToFile(file.getPath()));
		assertEquals(EditMapAsync.SUCCESS_COPY_TO_FILE, await());

		CreationData cd = new CreationData(false);
		assertTrue(cd.loadDataArrayFromFile(file));
		assertEquals(CreationData.VERSION_FROM_PHONE_1, cd.getVersion());
		assertEquals(3, cd.getDimX());
		assertEquals(2, cd.getDimY());
		assertEquals(3, cd.getDimZ());
		// Creation cells are world cells minus the start (0, 5, 1), so dirt at (1, 5, 2) lands at
		// (1, 0, 1). (0, 5, 1) is air, since stone stops at y 3.
		assertEquals(DIRT, cd.getId(1, 0, 1));
		assertEquals(0, cd.getId(0, 0, 0));
		// The chest's coordinates are also made relative to the box: (1, 5, 2) becomes (1, 0, 1).
		assertEquals("BlockEntityContainer:\nBlockEntity: {id = Chest; x = 1; y = 0; z = 1; }", cd.getBlockEntityContainer().toString());
		// Copying leaves the world's block and block entity where they were.
		assertEquals(DIRT, id(dbDir, 1, 5, 2));
		assertEquals(1, blockEntities(dbDir, 0, 0).getArrayList().get(0).getX());
		assertFalse(new File(worlds, "w/tempdb").exists());
	}

	/** Pasting facing f must place the blocks as the creation's turned view setRot(f) shows them. */
	@Test
	public void pastesACreationAtThePlayerTurnedToTheFacing() throws Exception {
		File file = creation();
		CreationData cd = new CreationData(false);
		cd.loadDataArrayFromFile(file);
		// Yaw 270 faces 0; each quarter turn asked for turns the facing back by one.
		for (int degrees : new int[] { 0, 90, 180, 270 }) {
			String dbDir = world("w" + degrees, 1, 3.5f, 8f, 4.5f, 270f);
			// Degrees 0, 90, 180 and 270 give facings 0, 3, 2 and 1.
			int facing = (4 - degrees / 90) % 4;
			cd.setRot(facing);
			// Furnaces right beside the box on each side keep their block entities.
			ByteArrayOutputStream beside = new ByteArrayOutputStream();
			// getDimX and getDimZ are read after setRot, so the furnaces are placed one cell
			// outside the box as turned, on each of the four sides.
			for (int[] f : new int[][] { { 2, 4 }, { 3 + cd.getDimX(), 4 }, { 3, 3 }, { 3, 4 + cd.getDimZ() } })
				entity("Furnace", f[0], 6, f[1]).writeToBytes(new LittleEndianDataOutputStream(beside));
			Db db = new Db(dbDir);
			// Every furnace lies within x and z 0 to 15, so all four share chunk (0, 0)'s record.
			db.put(chunkKey(0, 0, 49), beside.toByteArray());
			db.destroy();
			DbInterface dbInterface = new DbInterface(activity, listener);
			assertTrue(dbInterface.pasteFromFile(file.getPath(), degrees));
			assertEquals(EditMapAsync.SUCCESS_PASTE_FROM_FILE, await());
			for (int x = 0; x < cd.getDimX(); x++)
				for (int y = 0; y < 2; y++)
					for (int z = 0; z < cd.getDimZ(); z++) {
						String at = degrees + " at (" + x + ", " + y + ", " + z + ")";
						// The pasted corner is at (3, 6, 4), and every cell of the turned view
						// must match the world at that offset, id and data alike.
						assertEquals(at, cd.getId(x, y, z), id(dbDir, 3 + x, 6 + y, 4 + z));
						assertEquals(at, cd.getData(x, y, z), damage(dbDir, 3 + x, 6 + y, 4 + z));
					}
			int[] chest = facing == 0 ? new int[] { 3, 7, 7 } : facing == 1 ? new int[] { 3, 7, 4 }
					: facing == 2 ? new int[] { 5, 7, 4 } : new int[] { 6, 7, 6 };
			assertEquals(54, id(dbDir, chest[0], chest[1], chest[2]));
			BlockEntityContainer entities = blockEntities(dbDir, 0, 0);
			// Four furnaces outside the box survive the paste, and the chest makes five.
			assertEquals(degrees + ": " + entities, 5, entities.getCount());
			for (BlockEntity b : entities.getArrayList())
				if (b.getId().equals("Chest")) assertArrayEquals(chest, new int[] { b.getX(), b.getY(), b.getZ() });
			assertTrue(new File(dbDir + "_before_paste").isDirectory());
			// A copy of the db folder from before the paste is kept beside it, still air at the
			// corner.
			assertEquals(0, id(dbDir + "_before_paste", 3, 6, 4));
		}
	}

	@Test
	public void aCreationWithBadDimensionsLeavesTheWorld() throws Exception {
		String dbDir = world("w", 1, 3.5f, 8f, 4.5f, 270f);
		CreationData cd = new CreationData(false);
		// 200 levels cannot fit the world's 128 heights, so the paste fails.
		cd.createDataArray(CreationData.VERSION_FROM_SERVER_1, 2, 200, 2);
		File file = new File(activity.getFilesDir(), "tall.zip");
		cd.writeDataArrayToFile(file);
		new DbInterface(activity, listener).pasteFromFile(file.getPath(), 0);
		assertEquals(EditMapAsync.ERROR_GENERAL, await());
		assertEquals(STONE, id(dbDir, 3, 3, 4));
		// Stone at y 3 and air at y 6 show the world was left untouched.
		assertEquals(0, id(dbDir, 3, 6, 4));
	}

	@Test
	public void undoesThePaste() throws Exception {
		String dbDir = world("w", 1, 3.5f, 8f, 4.5f, 270f);
		DbInterface dbInterface = new DbInterface(activity, listener);
		dbInterface.undoPaste();
		// Undo fails when no paste has been made.
		assertEquals(EditMapAsync.ERROR_GENERAL, await());

		dbInterface.pasteFromFile(creation().getPath(), 0);
		assertEquals(EditMapAsync.SUCCESS_PASTE_FROM_FILE, await());
		assertEquals(PLANKS, id(dbDir, 3, 6, 4));
		dbInterface.undoPaste();
		assertEquals(EditMapAsync.SUCCESS_UNDO, await());
		assertEquals(0, id(dbDir, 3, 6, 4));
		assertEquals(0, blockEntities(dbDir, 0, 0).getCount());
		// Undo restores the world from the backup copy and removes the copy.
		assertFalse(new File(dbDir + "_before_paste").exists());
	}

	int edit(String what, String dbDir, int... args) throws Exception {
		// Box edits run with a progress dialog, as paste and undo do.
		EditMapAsync task = new EditMapAsync(activity, listener, new ProgressDialog(activity));
		// Exactly one of these branches runs, chosen by what; args follow the order of that
		// method's parameters.
		if (what.equals("delete")) task.delete(dbDir, args[0], args[1], args[2], args[3], args[4], args[5]);
		if (what.equals("fill")) task.fill(dbDir, args[0], args[1], args[2], args[3], args[4], args[5], args[6], args[7]);
		if (what.equals("replace")) task.replace(dbDir, args[0], args[1], args[2], args[3], args[4], args[5], args[6], args[7], args[8], args[9]);
		if (what.equals("replaceAll")) task.replaceAll(dbDir, args[0], args[1], args[2], args[3], args[4], args[5], args[6], args[7]);
		if (what.equals("rotate")) task.rotate(dbDir, args[0], args[1], args[2], args[3], args[4], args[5], args[6]);
		if (what.equals("replicateUp")) task.replicateUp(dbDir, args[0], args[1], args[2], args[3], args[4], args[5]);
		return await();
	}

	@Test
	public void editsBoxesThroughEditMapAsync() throws Exception {
		String dbDir = world("w", 1, 0, 70, 0, 0);
		// Box from (0, 3, 0) to (2, 5, 3): stone at y 3, dirt at (1, 4..5, 2), air elsewhere.
		assertEquals(EditMapAsync.SUCCESS_FILL, edit("fill", dbDir, 2, 5, 3, 0, 3, 0, PLANKS, 2));
		assertEquals(STONE, id(dbDir, 0, 3, 0));
		assertEquals(DIRT, id(dbDir, 1, 5, 2));
		assertEquals(PLANKS, id(dbDir, 0, 4, 0));
		assertEquals(2, damage(dbDir, 2, 5, 3));
		assertEquals(0, id(dbDir, 0, 6, 0));

		// Only cells holding planks with data 2 become dirt with data 1; the first dirt column
		// keeps data 0.
		assertEquals(EditMapAsync.SUCCESS_REPLACE, edit("replace", dbDir, 0, 3, 0, 2, 5, 3, PLANKS, 2, DIRT, 1));
		assertEquals(DIRT, id(dbDir, 0, 4, 0));
		assertEquals(1, damage(dbDir, 0, 4, 0));
		assertEquals(0, damage(dbDir, 1, 5, 2));

		// Single-cell replaceAll writes over whatever is there: stairs at (0, 10, 0) and dirt at
		// (1, 10, 0).
		assertEquals(EditMapAsync.SUCCESS_REPLACE_ALL, edit("replaceAll", dbDir, 0, 10, 0, 0, 10, 0, STAIRS, 0));
		assertEquals(EditMapAsync.SUCCESS_REPLACE_ALL, edit("replaceAll", dbDir, 1, 10, 0, 1, 10, 0, DIRT, 0));
		assertEquals(STAIRS, id(dbDir, 0, 10, 0));

		// Quarter turn of the 4x4 box: (x, z) goes to (3 - z, x); the stairs' data turns with it.
		assertEquals(EditMapAsync.SUCCESS_ROTATE, edit("rotate", dbDir, 0, 10, 0, 3, 10, 3, 90));
		assertEquals(STAIRS, id(dbDir, 3, 10, 0));
		assertEquals(Items.rotationBlocks[0].getDamageCCW(0), damage(dbDir, 3, 10, 0));
		assertEquals(DIRT, id(dbDir, 3, 10, 1));
		assertEquals(0, id(dbDir, 0, 10, 0));
		assertEquals(EditMapAsync.SUCCESS_ROTATE, edit("rotate", dbDir, 0, 10, 0, 3, 10, 3, -90));
		assertEquals(STAIRS, id(dbDir, 0, 10, 0));
		assertEquals(0, damage(dbDir, 0, 10, 0));
		assertEquals(DIRT, id(dbDir, 1, 10, 0));
		// A half turn sends (0, 0) to (3, 3) and (1, 0) to (2, 3).
		assertEquals(EditMapAsync.SUCCESS_ROTATE, edit("rotate", dbDir, 0, 10, 0, 3, 10, 3, 180));
		assertEquals(STAIRS, id(dbDir, 3, 10, 3));
		assertEquals(DIRT, id(dbDir, 2, 10, 3));
		// A 3x1 row from (0, 11, 0) turned by 90 stands along z at x 0, nothing left behind.
		assertEquals(EditMapAsync.SUCCESS_REPLACE_ALL, edit("replaceAll", dbDir, 0, 11, 0, 0, 11, 0, STAIRS, 0));
		assertEquals(EditMapAsync.SUCCESS_REPLACE_ALL, edit("replaceAll", dbDir, 1, 11, 0, 2, 11, 0, DIRT, 0));
		assertEquals(EditMapAsync.SUCCESS_ROTATE, edit("rotate", dbDir, 0, 11, 0, 2, 11, 0, 90));
		assertEquals(STAIRS, id(dbDir, 0, 11, 0));
		assertEquals(Items.rotationBlocks[0].getDamageCCW(0), damage(dbDir, 0, 11, 0));
		assertEquals(DIRT, id(dbDir, 0, 11, 1));
		assertEquals(DIRT, id(dbDir, 0, 11, 2));
		assertEquals(0, id(dbDir, 1, 11, 0));
		assertEquals(0, id(dbDir, 2, 11, 0));

		// The box from y 3 to 5 is copied to y 6 to 8: stone at y 3 reaches y 6, dirt at y 5
		// reaches y 8, and y 9 stays air.
		assertEquals(EditMapAsync.SUCCESS_REPLICATE_UP, edit("replicateUp", dbDir, 0, 3, 0, 3, 5, 3));
		assertEquals(STONE, id(dbDir, 0, 6, 0));
		assertEquals(DIRT, id(dbDir, 1, 8, 2));
		assertEquals(0, id(dbDir, 0, 9, 0));
		// A box topped at y 127 has no room above: nothing is written, not even in the next column.
		assertEquals(EditMapAsync.SUCCESS_REPLACE_ALL, edit("replaceAll", dbDir, 0, 127, 0, 0, 127, 0, PLANKS, 0));
		assertEquals(EditMapAsync.SUCCESS_REPLICATE_UP, edit("replicateUp", dbDir, 0, 125, 0, 0, 127, 0));
		assertEquals(PLANKS, id(dbDir, 0, 127, 0));
		assertEquals(STONE, id(dbDir, 0, 0, 1));

		// x 4 lies outside the deleted box, so its stone stays.
		assertEquals(EditMapAsync.SUCCESS_DELETE, edit("delete", dbDir, 0, 3, 0, 3, 8, 3));
		assertEquals(0, id(dbDir, 0, 3, 0));
		assertEquals(0, id(dbDir, 1, 8, 2));
		assertEquals(STONE, id(dbDir, 4, 3, 0));

		EditMap map = new EditMap(dbDir);
		// Copies x 0 to 1, y 0 to 3, z 0 to 1: stone at y 0 to 2, air at y 3 after the delete.
		byte[][][][] clipboard = map.copy(0, 0, 0, 1, 3, 1);
		map.close();
		// This constructor takes no progress dialog.
		EditMapAsync paste = new EditMapAsync(activity, listener);
		paste.paste(dbDir, 0, 10, 0, 1, 13, 1, clipboard);
		assertEquals(EditMapAsync.SUCCESS_PASTE, await());
		assertEquals(STONE, id(dbDir, 1, 12, 1));
		assertEquals(STONE, id(dbDir, 0, 10, 0));
		// Source y 2 lands at y 12 and source y 3 at 13, so the air copies across as well.
		assertEquals(0, id(dbDir, 1, 13, 1));

		Db game = new Db(dbDir);
		// While another Db holds the world, the edit reports ERROR_IN_WORLD and changes nothing.
		assertEquals(EditMapAsync.ERROR_IN_WORLD, edit("delete", dbDir, 0, 0, 0, 1, 1, 1));
		game.destroy();
		assertEquals(STONE, id(dbDir, 0, 0, 0));
	}

	@Test
	public void pastesBetweenWorldsAndWithinOne() throws IOException {
		String source = world("a", 1, 0, 70, 0, 0);
		String dest = world("b", 1, 0, 70, 0, 0);
		EditMap map = new EditMap(dest);
		// The dirt column at (1, 4..5, 2) lands at (-1, 4..5, -6), the box spanning chunks -1 and 0.
		assertTrue(map.pasteFrom(source, 0, 4, 0, 3, 5, 3, -2, 4, -8, 1, 5, -5));
		map.close();
		assertEquals(DIRT, id(dest, -1, 5, -6));
		assertEquals(0, id(dest, 1, 5, -6));
		// Source chunk 2 does not exist: its cells keep what the destination had.
		map = new EditMap(dest);
		// Source x 31 is stone at y 3 in chunk 1, so (0, 6, 0) becomes stone. Source x 32 falls in
		// chunk 2, which does not exist.
		assertTrue(map.pasteFrom(source, 31, 3, 0, 32, 3, 0, 0, 6, 0, 1, 6, 0));
		map.close();
		assertEquals(STONE, id(dest, 0, 6, 0));
		assertEquals(0, id(dest, 1, 6, 0));

		// Within one world, a box spanning chunks -1..1 moved by 2 along x onto itself: the dirt
		// columns at x -15 and 1 move to -13 and 3, and x 1 takes the air from x -1.
		map = new EditMap(dest);
		// Each destination cell takes what its source held before the move, not what an earlier
		// cell wrote. The dirt column at x 17 lies outside the destination box, which ends at x
		// 16, so it stays.
		assertTrue(map.pasteFrom(dest, -15, 4, 0, 14, 5, 3, -13, 4, 0, 16, 5, 3));
		map.close();
		assertEquals(DIRT, id(dest, -13, 5, 2));
		assertEquals(DIRT, id(dest, 3, 5, 2));
		assertEquals(0, id(dest, 1, 5, 2));
		assertEquals(DIRT, id(dest, 17, 5, 2));
	}

	@Test
	public void zipsAWorldFolder() throws Exception {
		String dbDir = world("w", 1, 0, 70, 0, 0);
		File zip = new File(activity.getFilesDir(), "backup.zip");
		// Entry names start with a slash and the world folder's name.
		assertTrue(new EditMap(dbDir).zipFileAtPath(new File(dbDir).getParent(), zip.getPath()));
		List<String> names = new ArrayList<String>();
		java.util.zip.ZipInputStream zis = new java.util.zip.ZipInputStream(new java.io.FileInputStream(zip));
		for (java.util.zip.ZipEntry e; (e = zis.getNextEntry()) != null;) names.add(e.getName());
		zis.close();
		assertTrue(names.toString(), names.contains("/w/level.dat"));
		assertTrue(names.toString(), names.contains("/w/db/CURRENT"));
	}

	@Test
	public void aFlatWorldCreatesMissingChunksOnPaste() throws Exception {
		// The player stands in chunk 2, beyond the -1 to 1 grid that world wrote.
		String dbDir = world("flat", 2, 40.5f, 8f, 40.5f, 270f);
		new DbInterface(activity, listener).pasteFromFile(creation().getPath(), 0);
		assertEquals(EditMapAsync.SUCCESS_PASTE_FROM_FILE, await());
		assertEquals(PLANKS, id(dbDir, 40, 6, 40));
		assertEquals(0, id(dbDir, 40, 5, 40));
		Db db = new Db(dbDir);
		// In the flat world (generator 2) the missing chunk is created with an EmptyChunk-sized
		// record, and its tag-118 record holds the single byte 2.
		assertEquals(EmptyChunk.LENGTH, db.get(chunkKey(2, 2, 48)).length);
		assertArrayEquals(new byte[] { 2 }, db.get(chunkKey(2, 2, 118)));
		db.destroy();

		String infinite = world("infinite", 1, 40.5f, 8f, 40.5f, 270f);
		new DbInterface(activity, listener).pasteFromFile(creation().getPath(), 0);
		assertEquals(EditMapAsync.SUCCESS_PASTE_FROM_FILE, await());
		// In the infinite world (generator 1) the chunk is not created, and a block in it reads as
		// -1.
		assertEquals(-1, id(infinite, 40, 6, 40));
	}

	@Test
	public void dbStoresAndWalksRecords() {
		String dir = new File(activity.getFilesDir(), "db").getPath();
		Db db = new Db(dir);
		assertTrue(db.getStatus());
		db.put("b".getBytes(), "2".getBytes());
		db.put("a".getBytes(), "1".getBytes());
		db.put("c".getBytes(), "3".getBytes());
		db.delete("c".getBytes());
		assertEquals("1", new String(db.get("a".getBytes())));
		// A missing or deleted key gives a zero-length array, not null.
		assertEquals(0, db.get("c".getBytes()).length);
		Iterator it = db.newIterator();
		StringBuilder walk = new StringBuilder();
		// The walk visits the keys in order, a then b; c is gone. seekToLast lands on b and prev
		// on a, giving "a1b2ba".
		for (it.seekToFirst(); it.valid(); it.next()) walk.append(new String(it.getKey())).append(new String(it.getValue()));
		it.seekToLast();
		walk.append(new String(it.getKey()));
		it.prev();
		walk.append(new String(it.getKey()));
		it.destroy();
		assertEquals("a1b2ba", walk.toString());

		Db locked = new Db(dir);
		// The folder is still open through db, so this second Db fails and reads come back empty.
		assertFalse(locked.getStatus());
		assertEquals(0, locked.get("a".getBytes()).length);
		locked.destroy();
		db.destroy();
	}

	/** Chunk keys, negative coordinates and the half-byte fields of the chunk layout. */
	@Test
	public void blocksAtNegativeCoordinatesAndNeighbouringHeights() throws IOException {
		String dbDir = world("w", 1, 0, 70, 0, 0);
		EditMap map = new EditMap(dbDir);
		assertTrue(map.replaceAll(-1, 4, -16, -1, 4, -16, PLANKS, 7));
		assertTrue(map.replaceAll(-1, 5, -16, -1, 5, -16, PLANKS, 9));
		map.close();
		Db db = new Db(dbDir);
		byte[] chunk = db.get(chunkKey(-1, -1, 48));
		db.destroy();
		// x -1 and z -16 fall in chunk (-1, -1) at local x 15, z 0. Their id is at (15 * 16 + 0) *
		// 128 + 4 = 30724.
		assertEquals(PLANKS, chunk[(15 * 16 + 0) * 128 + 4]);
		// Data bytes hold two heights each from 32768, the low half-byte for even y: y 4's 7 and y
		// 5's 9 share byte 2 as 0x97.
		assertEquals((byte) 0x97, chunk[32768 + (15 * 16 + 0) * 64 + 2]);
		// The column table holds one above the highest block.
		assertEquals(6, chunk[81920 + 0 * 16 + 15]);
		assertEquals(7, damage(dbDir, -1, 4, -16));
		assertEquals(9, damage(dbDir, -1, 5, -16));
		assertEquals(STONE, id(dbDir, -1, 3, -16));
		// Local x 15 of chunk 0 is world x 15. It stays air, so the negative coordinates did not
		// wrap into chunk 0.
		assertEquals(0, id(dbDir, 15, 4, 0));
	}
}
