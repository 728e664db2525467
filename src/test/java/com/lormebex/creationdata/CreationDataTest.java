/*
 * Exercises the creation data model and its command-line editor with JUnit, keeping every file in
 * a temporary folder. Helpers build a sample creation with a few blocks, lights and two block
 * entities. Another helper compares two creations block by block through their get calls, and a
 * third runs the editor's main with redirected standard input and output. The tests write and
 * reload both layouts raw and zipped, and convert between layouts. They check turned views against
 * the paste facing, trim to the box of non-air blocks and export schematics. They also round-trip
 * entity containers through files and zip streams, check byte pointers per layout and reject short
 * or unknown data.
 */
package com.lormebex.creationdata;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.lormebex.creationdata.Tag.Type;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CreationDataTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Builds a compound tag holding an id string and int x, y and z, closed by a TAG_End entry, as
	 * one block entity at that position.
	 */
	static Tag entity(String id, int x, int y, int z) {
		return new Tag(Type.TAG_Compound, null, new Tag[] { new Tag(Type.TAG_String, "id", id), new Tag(Type.TAG_Int, "x", x),
				new Tag(Type.TAG_Int, "y", y), new Tag(Type.TAG_Int, "z", z), new Tag(Type.TAG_End, null, null) });
	}

	/**
	 * Wraps the entity tags in a list named TileEntities, which is the tag BlockEntityContainer is
	 * built from here.
	 */
	static BlockEntityContainer entities(Tag... tags) {
		return new BlockEntityContainer(new Tag(Type.TAG_List, "TileEntities", tags));
	}

	/** A 20x3x18 creation (two chunks each way in version 1) with a few blocks and two entities. */
	static CreationData sample(int version) {
		CreationData cd = new CreationData(false);
		// The dimensions are set before any block, and every position set below lies inside
		// 20x3x18; the two entities sit on the two blocks given data.
		cd.createDataArray(version, 20, 3, 18);
		cd.setId(0, 0, 0, (byte) 1);
		cd.setId(17, 1, 2, (byte) 53);
		cd.setData(17, 1, 2, (byte) 2);
		cd.setId(3, 2, 16, (byte) 5);
		cd.setData(3, 2, 16, (byte) 4);
		cd.setSkyLight(3, 2, 16, (byte) 15);
		cd.setBlockLight(3, 2, 16, (byte) 7);
		cd.setBlockEntityContainer(entities(entity("Chest", 17, 1, 2), entity("Sign", 3, 2, 16)));
		return cd;
	}

	/**
	 * Dimensions are checked first so the loops cover the same space; each assertion names its
	 * coordinates, so a failure points at the block.
	 */
	static void assertSameBlocks(CreationData expected, CreationData actual) {
		assertEquals(expected.getDimX(), actual.getDimX());
		assertEquals(expected.getDimY(), actual.getDimY());
		assertEquals(expected.getDimZ(), actual.getDimZ());
		for (int x = 0; x < expected.getDimX(); x++)
			for (int y = 0; y < expected.getDimY(); y++)
				for (int z = 0; z < expected.getDimZ(); z++) {
					String at = "(" + x + ", " + y + ", " + z + ")";
					assertEquals(at, expected.getId(x, y, z), actual.getId(x, y, z));
					assertEquals(at, expected.getData(x, y, z), actual.getData(x, y, z));
					assertEquals(at, expected.getSkyLight(x, y, z), actual.getSkyLight(x, y, z));
					assertEquals(at, expected.getBlockLight(x, y, z), actual.getBlockLight(x, y, z));
				}
	}

	/**
	 * Swaps System.in and System.out for in-memory streams and restores both in finally, so a
	 * failing editor run cannot leave later tests writing into the buffer.
	 */
	static String run(String input, String... args) throws Exception {
		InputStream in = System.in;
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setIn(new ByteArrayInputStream(input.getBytes()));
		System.setOut(new PrintStream(bytes));
		try {
			CreationDataEditor.main(args);
		} finally {
			System.setIn(in);
			System.setOut(out);
		}
		return bytes.toString();
	}

	@Test
	public void editorReadsAndSetsBlocks() throws Exception {
		File file = tmp.newFile("creation.zip");
		sample(CreationData.VERSION_FROM_SERVER_1).writeDataArrayToFile(file);
		// The script counts ids and reads a set block. It tries a negative x, then reads x = 1. It
		// sends getblock with no numbers and with a decimal, then a full setblock, and ends with
		// exit.
		String out = run("idcounts\ngetblock(17, 1, 2)\nsetblock(-1, 0, 0, 9, 0, 0, 0)\ngetblock(1, 0, 0)\ngetblock\ngetblock(1.5, 0, 0)\n"
				+ "setblock(1, 0, 0, 7, 3, 15, 2)\nexit\n", "-i", file.getPath());
		assertTrue(out, out.contains("Successfully loaded input creation file."));
		// The sample holds exactly one block each of ids 1, 5 and 53, listed in ascending order.
		assertTrue(out, out.contains("ID[1] = 1\nID[5] = 1\nID[53] = 1"));
		assertTrue(out, out.contains("Block at position (17, 1, 2):\nId = 53\nData = 2"));
		// The negative x is refused, so the block at x = 1 stays air.
		assertTrue(out, out.contains("Block at position (1, 0, 0):\nId = 0\n"));
		// No numbers, or a decimal one, are refused and the editor goes on.
		assertEquals(out, 2, out.split("Invalid number of arguments! Try 'getblock\\(x, y, z\\)'", -1).length - 1);
		assertTrue(out, out.contains("Set block at position (1, 0, 0) to:\nId = 7\nData = 3\nSkyLight = 15\nBlockLight = 2"));

		assertTrue(run("").contains("-ERROR- You must provide an input file!"));
		File bad = tmp.newFile("bad.raw");
		// The empty file exists but holds no data, so loading it must fail.
		new FileOutputStream(bad).close();
		assertTrue(run("", "-i", bad.getPath()).contains("-ERROR- Failed to read input creation file!"));
	}

	@Test
	public void savesAndLoadsBothLayoutsRawAndZipped() throws Exception {
		for (int version : new int[] { CreationData.VERSION_FROM_PHONE_1, CreationData.VERSION_FROM_SERVER_1 }) {
			CreationData cd = sample(version);
			for (String name : new String[] { "c" + version + ".zip", "c" + version + ".raw" }) {
				File file = new File(tmp.getRoot(), name);
				assertTrue(cd.writeDataArrayToFile(file));
				CreationData loaded = new CreationData(false);
				assertTrue(loaded.loadDataArrayFromFile(file));
				assertEquals(version, loaded.getVersion());
				assertSameBlocks(cd, loaded);
				// Only zipped files are compared on block entities; raw ones are compared on
				// blocks alone.
				if (name.endsWith(".zip")) {
					assertEquals(cd.getBlockEntityContainer().toString(), loaded.getBlockEntityContainer().toString());
				}
			}
		}
	}

	@Test
	public void convertsBetweenLayouts() {
		CreationData phone = sample(CreationData.VERSION_FROM_PHONE_1);
		// A turned creation converts to what its turned view shows.
		phone.setRot(1);
		CreationData server = phone.convertTo(CreationData.VERSION_FROM_SERVER_1);
		assertEquals(CreationData.VERSION_FROM_SERVER_1, server.getVersion());
		// Compares against the turned phone view, so the server copy's dimensions and blocks must
		// equal the turned ones.
		assertSameBlocks(phone, server);
		assertEquals(2, server.getBlockEntityContainer().getCount());
		CreationData back = server.convertTo(CreationData.VERSION_FROM_PHONE_1);
		// Converting back must still match the turned view, so the round trip keeps the turned
		// content.
		assertSameBlocks(phone, back);
	}

	@Test
	public void trimsToTheNonAirBlocks() {
		CreationData cd = new CreationData(false);
		cd.createDataArray(CreationData.VERSION_FROM_SERVER_1, 10, 6, 9);
		cd.setId(2, 1, 3, (byte) 4);
		cd.setId(5, 4, 7, (byte) 5);
		cd.setData(5, 4, 7, (byte) 3);
		cd.setBlockEntityContainer(entities(entity("Chest", 5, 4, 7), entity("Sign", 9, 0, 0)));
		// The corners are inclusive minimum and maximum over non-air blocks: (2, 1, 3) and (5, 4,
		// 7).
		assertArrayEquals(new int[][] { { 2, 1, 3 }, { 5, 4, 7 } }, cd.getTrimCoords());

		// Each side is max - min + 1: 5-2+1 = 4, 4-1+1 = 4, 7-3+1 = 5. The Chest moves from (5, 4,
		// 7) to (3, 3, 4), and the Sign at (9, 0, 0) lies outside the box and is dropped.
		CreationData trimmed = cd.trim();
		assertEquals(4, trimmed.getDimX());
		assertEquals(4, trimmed.getDimY());
		assertEquals(5, trimmed.getDimZ());
		assertEquals(4, trimmed.getId(0, 0, 0));
		assertEquals(5, trimmed.getId(3, 3, 4));
		assertEquals(3, trimmed.getData(3, 3, 4));
		assertEquals("BlockEntityContainer:\nBlockEntity: {id = Chest; x = 3; y = 3; z = 4; }",
				trimmed.getBlockEntityContainer().toString());
	}

	@Test
	public void exportsAndImportsSchematics() {
		CreationData cd = sample(CreationData.VERSION_FROM_PHONE_1);
		// A turned creation exports what its turned view shows.
		cd.setRot(1);
		File file = new File(tmp.getRoot(), "house.schematic");
		assertTrue(cd.saveToSchematic(file));
		CreationData loaded = new CreationData(false);
		assertTrue(loaded.loadDataArrayFromFile(file));
		// A schematic loads back as the server layout; only id and data are compared, not light.
		assertEquals(CreationData.VERSION_FROM_SERVER_1, loaded.getVersion());
		for (int x = 0; x < cd.getDimX(); x++)
			for (int y = 0; y < cd.getDimY(); y++)
				for (int z = 0; z < cd.getDimZ(); z++) {
					assertEquals(cd.getId(x, y, z), loaded.getId(x, y, z));
					assertEquals(cd.getData(x, y, z), loaded.getData(x, y, z));
				}
		assertEquals(cd.getBlockEntityContainer().toString(), loaded.getBlockEntityContainer().toString());
	}

	/** Turn r must show the creation as pasting it facing r places it, data turned the same way. */
	@Test
	public void turnedViewFollowsThePasteFacing() {
		CreationData cd = new CreationData(false);
		// Every upper-layer block gets a distinct id 1 + x * 5 + z, so each turned position can be
		// traced back to one source. The id-53 block with data 0 tests data turning.
		cd.createDataArray(CreationData.VERSION_FROM_SERVER_1, 3, 2, 5);
		for (int x = 0; x < 3; x++)
			for (int z = 0; z < 5; z++)
				cd.setId(x, 1, z, (byte) (1 + x * 5 + z));
		cd.setId(0, 0, 1, (byte) 53);
		cd.setData(0, 0, 1, (byte) 0);
		Rotator rotator = new Rotator(Items.rotationBlocks);
		for (int rot = 1; rot <= 3; rot++) {
			cd.setRot(rot);
			int dimX = cd.getDimX(), dimZ = cd.getDimZ();
			// Quarter turns swap x and z, so dimX is 5 for turns 1 and 3 and stays 3 for turn 2.
			assertEquals(rot == 2 ? 3 : 5, dimX);
			for (int x = 0; x < 3; x++)
				for (int z = 0; z < 5; z++) {
					// EditMap.pasteFromFile, facing 1: (x, z) to (-z, x); 2: (-x, -z); 3: (z, -x).
					int tx = rot == 1 ? dimX - 1 - z : rot == 2 ? dimX - 1 - x : z;
					int tz = rot == 1 ? x : rot == 2 ? dimZ - 1 - z : dimZ - 1 - x;
					// Get calls follow the current turn, so the source values are read at turn 0
					// before switching back.
					cd.setRot(0);
					byte id1 = cd.getId(x, 1, z), id0 = cd.getId(x, 0, z), data0 = cd.getData(x, 0, z);
					cd.setRot(rot);
					assertEquals("rot " + rot, id1, cd.getId(tx, 1, tz));
					assertEquals(id0, cd.getId(tx, 0, tz));
					assertEquals(rotator.getRotatedData(id0, data0, rot), cd.getData(tx, 0, tz));
				}
			// Turning data 0 of id 53 gives nonzero data at every turn, so the data assertion
			// above cannot pass vacuously.
			assertNotEquals(0, rotator.getRotatedData((byte) 53, (byte) 0, rot));
		}
	}

	@Test
	public void blockEntityContainerFilesKeepTheEntities() throws Exception {
		BlockEntityContainer container = entities(entity("Chest", 1, 2, 3), entity("Furnace", -4, 5, 6));
		File file = new File(tmp.getRoot(), "entities.dat");
		assertTrue(container.saveToFile(file));
		assertEquals(container.toString(), new BlockEntityContainer(file).toString());
		// A missing file gives an empty container that saves as one.
		File none = new File(tmp.getRoot(), "none.dat");
		// none.dat is never created, so the container read from it is empty and saving it
		// overwrites the earlier file.
		assertTrue(new BlockEntityContainer(none).saveToFile(file));
		assertEquals(0, new BlockEntityContainer(file).getCount());

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zos = new ZipOutputStream(bytes);
		// The entry is opened before writing, and getNextEntry positions the reader at it, so the
		// container bytes go into and come from that entry.
		zos.putNextEntry(new ZipEntry("entities"));
		assertTrue(container.writeToZipOutputStream(zos));
		zos.close();
		ZipInputStream zis = new ZipInputStream(new ByteArrayInputStream(bytes.toByteArray()));
		zis.getNextEntry();
		assertEquals(container.toString(), new BlockEntityContainer(zis).toString());
	}

	@Test
	public void pointersFollowEachLayout() {
		CreationData phone = new CreationData(false);
		phone.createDataArray(CreationData.VERSION_FROM_PHONE_1, 20, 3, 18);
		// 72-byte header; chunk column (1, 1) starts after 3 whole chunks of 16 * 16 * 3 * 4 bytes.
		assertEquals(72 + 3 * 3072 + 1 * 16 * 3 * 4 + 1 * 3 * 4 + 2 * 4, phone.getPointer(17, 2, 17));
		CreationData server = new CreationData(false);
		server.createDataArray(CreationData.VERSION_FROM_SERVER_1, 2, 3, 70);
		// z 65 lies in the second section of 64 columns, which holds the 6 columns left.
		assertEquals(52 + 64 * 2 * 3 * 4 + 1 * 3 * 4 + 1 * 6 * 3 * 4 + 2 * 4, server.getPointer(1, 2, 65));
		assertEquals(-1, server.getPointer(-1, 0, 0));
		assertEquals(-1, server.getPointer(0, 0, -1));
		// One past the end on any axis is refused too, rather than reaching another block.
		assertEquals(-1, server.getPointer(0, 3, 0));
		assertEquals(-1, server.getPointer(0, 0, 70));
		assertEquals(-1, phone.getPointer(20, 0, 0));
	}

	@Test
	public void trimOfAllAirLeavesOneBlock() {
		CreationData cd = new CreationData(false);
		cd.createDataArray(CreationData.VERSION_FROM_SERVER_1, 4, 4, 4);
		CreationData trimmed = cd.trim();
		// With no non-air block, trimming still gives a one-block creation rather than an empty
		// one.
		assertEquals(1, trimmed.getDimX() * trimmed.getDimY() * trimmed.getDimZ());
	}

	@Test
	public void loadingRejectsShortAndUnknownData() {
		CreationData cd = new CreationData(false);
		// 51 bytes is one short of the 52 bytes that precede the server layout's blocks above; it
		// is refused and the version stays unset.
		assertTrue(!cd.loadDataArray(new byte[51]));
		assertEquals(CreationData.VERSION_NONE, cd.getVersion());
		byte[] unknown = new byte[60];
		// A 60-byte array with 9 in its fourth byte is refused as unknown data.
		unknown[3] = 9;
		assertTrue(!cd.loadDataArray(unknown));
		assertTrue(!cd.loadDataArrayFromFile(new File(tmp.getRoot(), "missing.zip")));
	}
}
