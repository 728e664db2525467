/*
 * Tests EditLevel against level.dat files it builds from scratch. writeLevel writes an 8-byte
 * little-endian header of version and NBT length, then the root compound. readLevel parses the
 * file again after each edit and checks that the header's length still matches the body. inventory
 * and time pull single values out of that reparsed tree, so every assertion checks the bytes on
 * disk, not EditLevel's own state. WorldTest reuses compound, floats, slot and writeLevel to build
 * its worlds.
 */
package com.cydazo.leveldblib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.common.io.LittleEndianDataInputStream;
import com.google.common.io.LittleEndianDataOutputStream;
import com.lormebex.creationdata.Tag;
import com.lormebex.creationdata.Tag.Type;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EditLevelTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Shared terminator: Tag only writes the members a compound holds, so each compound needs this
	 * as its last member.
	 */
	static final Tag END = new Tag(Type.TAG_End, null, null);

	static Tag compound(String name, Tag... tags) {
		// Copying into an array one longer leaves room to put END last.
		Tag[] all = java.util.Arrays.copyOf(tags, tags.length + 1);
		all[tags.length] = END;
		return new Tag(Type.TAG_Compound, name, all);
	}

	/**
	 * The list's element type comes from the first float; an empty call would give a TAG_End list.
	 */
	static Tag floats(String name, float... values) {
		Tag[] tags = new Tag[values.length];
		for (int i = 0; i < values.length; i++) {
			tags[i] = new Tag(Type.TAG_Float, null, values[i]);
		}
		return new Tag(Type.TAG_List, name, tags);
	}

	static Tag slot(int slot, int count, int damage, int id) {
		// Unnamed, because slot records are list elements and their names are never written.
		return compound(null, new Tag(Type.TAG_Byte, "Count", (byte) count), new Tag(Type.TAG_Short, "Damage", (short) damage),
				new Tag(Type.TAG_Byte, "Slot", (byte) slot), new Tag(Type.TAG_Short, "id", (short) id));
	}

	/** A level.dat: header of two little-endian ints (version, length), then little-endian NBT. */
	static void writeLevel(File file, int generator, long time, Tag... inventory) throws IOException {
		// Pos (10.7, 64.2, -3.5) floors to {10, 64, -4}, and the Rotation yaw 91.5 reads back as
		// 91, as readsTheWorld asserts.
		Tag root = compound("", new Tag(Type.TAG_Int, "GameType", 0), new Tag(Type.TAG_Int, "Generator", generator),
				floats("Pos", 10.7f, 64.2f, -3.5f), floats("Rotation", 91.5f, 0f),
				new Tag(Type.TAG_List, "Inventory", inventory), new Tag(Type.TAG_Long, "Time", time));
		ByteArrayOutputStream nbt = new ByteArrayOutputStream();
		root.writeToBytes(new LittleEndianDataOutputStream(nbt));
		// Header: version 3, then the NBT length, both little-endian ints.
		ByteBuffer header = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putInt(3).putInt(nbt.size());
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), header.array());
		// APPEND puts the NBT after the header written just before.
		Files.write(file.toPath(), nbt.toByteArray(), java.nio.file.StandardOpenOption.APPEND);
	}

	/** Reads the file back as NBT, checking the header's length and the list's count on the way. */
	static Tag readLevel(File file) throws IOException {
		byte[] bytes = Files.readAllBytes(file.toPath());
		// Bytes 4 to 7 must equal everything after the 8-byte header, so an edit that resizes the
		// NBT must also rewrite this field.
		assertEquals(bytes.length - 8, ByteBuffer.wrap(bytes, 4, 4).order(ByteOrder.LITTLE_ENDIAN).getInt());
		LittleEndianDataInputStream dis = new LittleEndianDataInputStream(new ByteArrayInputStream(bytes, 8, bytes.length - 8));
		Tag root = Tag.readFromBytes(dis, true);
		// -1 proves nothing trails the root compound.
		assertEquals(-1, dis.read());
		return root;
	}

	/** {slot, count, damage, id} of each inventory record. */
	static List<int[]> inventory(File file) throws IOException {
		List<int[]> slots = new ArrayList<int[]>();
		for (Tag t : (Tag[]) readLevel(file).findSubTagByName("Inventory").getValue()) {
			// Count and Damage are masked because NBT bytes and shorts are signed: a count of 255
			// would read as -1, and a damage of 65535 as -1.
			slots.add(new int[] { (Byte) t.findSubTagByName("Slot").getValue(), (Byte) t.findSubTagByName("Count").getValue() & 0xFF,
					(Short) t.findSubTagByName("Damage").getValue() & 0xFFFF, (Short) t.findSubTagByName("id").getValue() });
		}
		return slots;
	}

	static long time(File file) throws IOException {
		return (Long) readLevel(file).findSubTagByName("Time").getValue();
	}

	/** Hotbar slots 0 to 8 point at 9 (a sword), 10 (dirt), then none; slot 11 holds a bow. */
	File inventoryWorld() throws IOException {
		File level = new File(tmp.getRoot(), "world/level.dat");
		List<Tag> slots = new ArrayList<Tag>();
		for (int i = 0; i < 9; i++) {
			// Hotbar records 0 to 8 hold count 0 and id 0, and their Damage holds the inventory
			// slot they point at. 65535 means none.
			slots.add(slot(i, 0, i == 0 ? 9 : i == 1 ? 10 : 65535, 0));
		}
		slots.add(slot(9, 1, 100, 276));
		slots.add(slot(10, 5, 2, 3));
		slots.add(slot(11, 1, 40, 261));
		writeLevel(level, 1, 1000, slots.toArray(new Tag[0]));
		return level;
	}

	@Test
	public void readsTheWorld() throws IOException {
		File level = new File(tmp.getRoot(), "level.dat");
		writeLevel(level, 2, 0, slot(0, 0, 65535, 0));
		EditLevel editLevel = new EditLevel(level);
		assertEquals(2, editLevel.getGenerator());
		assertArrayEquals(new int[] { 10, 64, -4 }, editLevel.getPos());
		assertEquals(91, editLevel.getXZRotation());
		assertTrue(editLevel.isSurvival());
	}

	@Test
	public void setsTheTimeAboveSixteenBits() throws IOException {
		File level = new File(tmp.getRoot(), "level.dat");
		// 0x123456789 does not fit in 32 bits, so reading and writing Time must keep the whole
		// long.
		writeLevel(level, 1, 0x123456789L, slot(0, 0, 65535, 0));
		EditLevel editLevel = new EditLevel(level);
		editLevel.setToMorning();
		assertEquals(0, time(level));
		editLevel.setToNight();
		assertEquals(10000, time(level));
		editLevel.setTime(70000);
		assertEquals(70000, time(level));
	}

	@Test
	public void editsTheHeldItem() throws IOException {
		File level = inventoryWorld();
		EditLevel editLevel = new EditLevel(level);
		assertEquals(9, editLevel.getFirstSlotId());

		editLevel.firstToMax();
		// firstToMax sets the count of the record hotbar slot 0 points at, slot 9, to 255; its
		// damage and id stay the same.
		assertArrayEquals(new int[] { 9, 255, 100, 276 }, inventory(level).get(9));

		editLevel.repairFirst();
		assertArrayEquals(new int[] { 9, 255, 0, 276 }, inventory(level).get(9));

		editLevel.duplicateFirst();
		List<int[]> slots = inventory(level);
		// Duplicating appends record 12, a copy of slot 9, and points hotbar slot 0 at it.
		assertEquals(13, slots.size());
		assertArrayEquals(new int[] { 12, 255, 0, 276 }, slots.get(12));
		assertEquals(12, editLevel.getFirstSlotId());

		editLevel.deleteFirst();
		// The record stays in the list with its count, damage and id set to 0.
		assertArrayEquals(new int[] { 12, 0, 0, 0 }, inventory(level).get(12));
	}

	@Test
	public void repairsOnlyTools() throws IOException {
		File level = inventoryWorld();
		new EditLevel(level).repairAll();
		List<int[]> slots = inventory(level);
		// Only the sword (276) and the bow (261) lose their damage; the dirt's damage of 2 is left
		// alone.
		assertArrayEquals(new int[] { 9, 1, 0, 276 }, slots.get(9));
		assertArrayEquals(new int[] { 10, 5, 2, 3 }, slots.get(10));
		assertArrayEquals(new int[] { 11, 1, 0, 261 }, slots.get(11));
	}

	@Test
	public void addsReplacesAndClearsItems() throws IOException {
		File level = inventoryWorld();
		EditLevel editLevel = new EditLevel(level);
		editLevel.addItem(4, 0, 64);
		assertArrayEquals(new int[] { 12, 64, 0, 4 }, inventory(level).get(12));
		assertEquals(12, editLevel.getFirstSlotId());

		editLevel.replaceItem(10, 5, 3, 7);
		assertArrayEquals(new int[] { 10, 7, 3, 5 }, inventory(level).get(10));
		assertEquals(10, editLevel.getFirstSlotId());

		long before = level.length();
		editLevel.clearInventory();
		assertEquals(9, inventory(level).size());
		// After addItem there are records 9 to 12. Each is 36 bytes: Count 9, Damage 11, Slot 8,
		// id 7 and the End byte 1. So clearing them shrinks the file by 4 × 36 = 144.
		assertEquals(before - 4 * 36, level.length());
		assertFalse(editLevel.slotExists(9));
	}
}
