/*
 * Holds a box of block ids and data values plus its block entities, loaded from or saved to a
 * gzipped .schematic file through Tag. Both arrays share the one flat index from getIndex, so the
 * block and data getters and setters address the same cell for the same (x, y, z). The file
 * constructor takes the dimensions and arrays straight from the NBT tree. saveToFile wraps the
 * current arrays in a new compound tree and writes it in one go.
 */
package com.lormebex.creationdata;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The common .schematic file: a gzipped big-endian NBT compound "Schematic" holding Width (x),
 * Height (y) and Length (z), Materials "Alpha", the Blocks and Data arrays indexed
 * (y * Length + z) * Width + x, and the Entities and TileEntities lists.
 */
public class Schematic {
	private int dimX, dimY, dimZ;
	private byte[] blocks;
	private byte[] data;
	private BlockEntityContainer blockEntityContainer;

	public Schematic(int dimX, int dimY, int dimZ) {
		this.dimX = dimX;
		this.dimY = dimY;
		this.dimZ = dimZ;
		blocks = new byte[dimX * dimY * dimZ];
		data = new byte[blocks.length];
		blockEntityContainer = new BlockEntityContainer();
	}

	public Schematic(File f) throws IOException {
		// readFromGZIP closes the stream in a finally block, so the FileInputStream is closed even
		// when parsing fails. A missing Width, Height, Length, Blocks or Data tag makes the lookup
		// return null and the next call throw NullPointerException.
		Tag tag = Tag.readFromGZIP(new DataInputStream(new FileInputStream(f)));
		dimX = (Short) tag.findSubTagByName("Width").getValue();
		dimY = (Short) tag.findSubTagByName("Height").getValue();
		dimZ = (Short) tag.findSubTagByName("Length").getValue();
		blocks = (byte[]) tag.findSubTagByName("Blocks").getValue();
		data = (byte[]) tag.findSubTagByName("Data").getValue();
		Tag tileEntities = tag.findSubTagByName("TileEntities");
		// TileEntities is optional in the file; without it the box starts with an empty container.
		blockEntityContainer = (tileEntities == null) ? new BlockEntityContainer() : new BlockEntityContainer(tileEntities);
	}

	public int getDimX() {
		return dimX;
	}

	public int getDimY() {
		return dimY;
	}

	public int getDimZ() {
		return dimZ;
	}

	private int getIndex(int x, int y, int z) {
		// Takes no range check, so callers must keep 0 <= x < dimX, 0 <= y < dimY and 0 <= z <
		// dimZ. For a 3x2x4 box, (1, 1, 2) maps to (1 * 4 + 2) * 3 + 1 = 19.
		return (y * dimZ + z) * dimX + x;
	}

	public byte getBlock(int x, int y, int z) {
		return blocks[getIndex(x, y, z)];
	}

	public byte getData(int x, int y, int z) {
		return data[getIndex(x, y, z)];
	}

	public void setBlock(int x, int y, int z, byte id) {
		blocks[getIndex(x, y, z)] = id;
	}

	public void setData(int x, int y, int z, byte value) {
		data[getIndex(x, y, z)] = value;
	}

	public BlockEntityContainer getBlockEntityContainer() {
		return blockEntityContainer;
	}

	public void setBlockEntityContainer(BlockEntityContainer blockEntityContainer) {
		this.blockEntityContainer = blockEntityContainer;
	}

	public boolean saveToFile(File f) {
		// The closing TAG_End is required: Tag writes a compound's elements as they stand and adds
		// no terminator of its own. Entities is always written as an empty list of compounds.
		Tag[] tags = {
				new Tag(Tag.Type.TAG_Short, "Width", (short) dimX),
				new Tag(Tag.Type.TAG_Short, "Height", (short) dimY),
				new Tag(Tag.Type.TAG_Short, "Length", (short) dimZ),
				new Tag(Tag.Type.TAG_String, "Materials", "Alpha"),
				new Tag(Tag.Type.TAG_Byte_Array, "Blocks", blocks),
				new Tag(Tag.Type.TAG_Byte_Array, "Data", data),
				new Tag(Tag.Type.TAG_List, "Entities", Tag.Type.TAG_Compound),
				blockEntityContainer.getTag(),
				new Tag(Tag.Type.TAG_End, null, null) };
		// writeToGZIP closes the file stream once the tag is written. Any IOException, including a
		// FileNotFoundException when opening the file, is reported only as false.
		try {
			new Tag(Tag.Type.TAG_Compound, "Schematic", tags).writeToGZIP(new FileOutputStream(f));
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
