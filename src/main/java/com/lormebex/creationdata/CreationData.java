/*
 * Holds a block volume as one byte array of a fixed header followed by 4 bytes per block (id,
 * data, sky light, block light), in one of two layouts. createDataArray or loadDataArray fix the
 * version, dimensions and header length, and getPointer then maps an (x, y, z) to a byte offset.
 * All the per-block getters and setters go through that mapping, and a quarter-turn rotation is
 * applied there. The convert, trim, schematic and zip/file methods build or persist whole volumes
 * by looping over those accessors.
 */
package com.lormebex.creationdata;

import com.google.common.io.Closeables;
import com.google.common.io.LittleEndianDataInputStream;
import com.google.common.io.LittleEndianDataOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class CreationData
{
	/* Static Fields */
	public static final int VERSION_NONE = 0;
	/**
	 * Version numbers are the first big-endian int of the header and pick the layout that
	 * getPointer and loadDataArray use.
	 */
	public static final int VERSION_FROM_PHONE_1 = 1;
	public static final int VERSION_FROM_SERVER_1 = 2;
	public static final int VERSION_SCHEMATIC = 1001;
	public static final int[] VERSIONS = new int[]
	{
			VERSION_FROM_PHONE_1, VERSION_FROM_SERVER_1, VERSION_SCHEMATIC };

	/* Static Methods */
	public static boolean isValidVersion(int version)
	{
		boolean result = false;
		for (int v : VERSIONS)
		{
			if (v == version)
			{
				result = true;
				break;
			}
		}
		return result;
	}

	/* Fields */
	// The general information about the data array
	private int version = VERSION_NONE;
	private int dimX = 0;
	private int dimY = 0;
	private int dimZ = 0;
	// Stuff just for version 1
	private int xOff = 0;
	private int zOff = 0;
	private int xChunks = 0;
	private int zChunks = 0;
	private int xPadding = 0;
	private int zPadding = 0;

	// Stuff just for version 2
	private int zColumns = 0;

	// Stuff for block entities
	private BlockEntityContainer blockEntityContainer;

	// Internal state
	private int start = 0;
	/**
	 * Number of quarter turns applied by the accessors; values other than 1, 2 and 3 act as no
	 * rotation.
	 */
	private int rot = 0;
	private boolean log = true;

	private byte[] data;
	private Rotator rotator;

	/* Constructor */
	public CreationData()
	{
		data = new byte[0];
		version = VERSION_NONE;
		rotator = new Rotator(Items.rotationBlocks);
	}

	public CreationData(boolean log)
	{
		this.log = log;
		data = new byte[0];
		version = VERSION_NONE;
		rotator = new Rotator(Items.rotationBlocks);
	}

	/* Get/Set Methods */
	public int getVersion()
	{
		return version;
	}

	public int getDimX()
	{
		// A quarter or three-quarter turn swaps the X and Z extents, so callers see the rotated
		// box.
		return (getRot() == 1 || getRot() == 3) ? dimZ : dimX;
	}

	public int getDimY()
	{
		return dimY;
	}

	public int getDimZ()
	{
		return (getRot() == 1 || getRot() == 3) ? dimX : dimZ;
	}

	public int getRot()
	{
		return rot;
	}

	public void setRot(int rot)
	{
		this.rot = rot;
	}

	/**
	 * Maps a caller's x to the stored x; with dimX 5, dimZ 3 and rot 1, getDimX() is 3 and the
	 * stored x is z, which ranges 0..4 as the stored dimX needs.
	 */
	private int getRotatedX(int x, int z)
	{
		switch (getRot())
		{
		case 1:
			x = z;
			break;
		case 2:
			x = getDimX() - x - 1;
			break;
		case 3:
			x = getDimZ() - z - 1;
			break;
		default:
			break;
		}
		return x;
	}

	private int getRotatedZ(int x, int z)
	{
		switch (getRot())
		{
		case 1:
			// For rot 1, getDimX() already returns the stored dimZ, so the stored z of 3 - x - 1
			// stays within 0..2.
			z = getDimX() - x - 1;
			break;
		case 2:
			z = getDimZ() - z - 1;
			break;
		case 3:
			z = x;
			break;
		default:
			break;
		}
		return z;
	}

	public BlockEntityContainer getBlockEntityContainer()
	{
		return blockEntityContainer;
	}

	public void setBlockEntityContainer(BlockEntityContainer blockEntityContainer)
	{
		this.blockEntityContainer = blockEntityContainer;
	}

	/* Public Methods, Accessors */
	public int getPointer(int x, int y, int z)
	{
		// The rotated x is kept in rx so that getRotatedZ still receives the caller's original x.
		int rx = getRotatedX(x, z);
		z = getRotatedZ(x, z);
		x = rx;
		int pointer = -1;
		switch (version)
		{
		case VERSION_FROM_PHONE_1:
			if (x >= 0 && y >= 0 && z >= 0 && x < dimX && y < dimY && z < dimZ)
			{
				// chunkSize is the size, in bytes, of one 16x16 chunk column, 4 bytes per block.
				int chunkSize = dimY * 256 * 4;
				// Skip the whole chunks before x
				int cx = (xOff + x) / 16;
				int cxPos = cx * (zChunks * chunkSize);
				// Skip the rows of 16 columns before x inside the chunk
				cxPos += (((xOff + x) % 16) * 16 * dimY * 4);
				// Skip the whole chunks before z
				int cz = (zOff + z) / 16;
				int czPos = cxPos + cz * chunkSize;
				// Skip the columns before z inside the row
				czPos += (((zOff + z) % 16) * dimY * 4);
				// Example: dimY 4, zChunks 2, zero offsets, (17, 2, 3) gives 8192 for chunk row 1,
				// plus 256, plus 48 for z, then 72 + 8496 + 8 = 8576.
				pointer = start + czPos + y * 4;
			}
			break;
		case VERSION_FROM_SERVER_1:
			if (zColumns > 0 && x >= 0 && y >= 0 && z >= 0 && x < dimX && y < dimY && z < dimZ)
			{
				// Z is split into sections of zColumns columns; each section stores all x rows of
				// its own width, and the last section may be narrower.
				int zSection = z / zColumns;
				int zExtra = z % zColumns;
				int zColumnsLeft = zColumns;
				if (zColumnsLeft > dimZ - zColumns * zSection)
					zColumnsLeft = dimZ - zColumns * zSection;
				// Example: dimX 10, dimY 2, dimZ 100, zColumns 64, (3, 1, 70): section 1 skips
				// 5120 bytes, zExtra 6 adds 48, the last section is 36 wide so x adds 864, giving
				// 52 + 5120 + 48 + 864 + 4 = 6088.
				pointer = start + zSection * zColumns * (dimX * dimY) * 4 + zExtra * dimY * 4 + (x * zColumnsLeft * dimY * 4) + y * 4;
			}
			break;
		}
		// Out-of-box coordinates, an unset version, or an offset past the array all collapse to
		// -1, which every accessor treats as "no block".
		if (pointer < -1 || pointer >= data.length)
		{
			pointer = -1;
		}
		return pointer;
	}

	public byte getId(int x, int y, int z)
	{
		int n = getPointer(x, y, z);
		return (n == -1) ? 0 : getByte(n);
	}

	public byte getData(int x, int y, int z)
	{
		int n = getPointer(x, y, z);
		// The id byte at n and the raw data byte at n + 1 are both passed with the rotation, so
		// the returned data value matches the rotated view.
		return (n == -1) ? 0 : rotator.getRotatedData(getByte(n), getByte(n + 1), getRot());
	}

	public byte getSkyLight(int x, int y, int z)
	{
		int n = getPointer(x, y, z);
		return (n == -1) ? 0 : getByte(n + 2);
	}

	public byte getBlockLight(int x, int y, int z)
	{
		int n = getPointer(x, y, z);
		return (n == -1) ? 0 : getByte(n + 3);
	}

	public void setId(int x, int y, int z, byte id)
	{
		int n = getPointer(x, y, z);
		if (n != -1)
			setByte(n, id);
	}

	public void setData(int x, int y, int z, byte data)
	{
		int n = getPointer(x, y, z);
		if (n != -1)
			setByte(n + 1, data);
	}

	public void setSkyLight(int x, int y, int z, byte skyLight)
	{
		int n = getPointer(x, y, z);
		if (n != -1)
			setByte(n + 2, skyLight);
	}

	public void setBlockLight(int x, int y, int z, byte blockLight)
	{
		int n = getPointer(x, y, z);
		if (n != -1)
			setByte(n + 3, blockLight);
	}

	public byte getByte(int n)
	{
		// Out-of-range reads yield 0 instead of throwing, which the accessors rely on for n + 1..n
		// + 3.
		return (n >= 0 && n < data.length) ? data[n] : 0;
	}

	public void setByte(int n, byte b)
	{
		if (n >= 0 && n < data.length)
			data[n] = b;
	}

	/**
	 * Copies as much of b as fits from n onward; any tail past the array is dropped.
	 */
	public void setByte(int n, byte[] b)
	{
		if (n >= 0 && n < data.length)
		{
			for (int i = 0; i < b.length && i + n < data.length; i++)
			{
				data[n + i] = b[i];
			}
		}
	}

	public byte[] getDataArray()
	{
		// Returns the live array including its header, not a copy.
		return data;
	}

	/* Public Methods, Workers */
	public boolean createDataArray(int version, int dimX, int dimY, int dimZ)
	{
		this.version = version;
		this.dimX = dimX;
		this.dimY = dimY;
		this.dimZ = dimZ;
		switch (version)
		{
		case VERSION_FROM_PHONE_1:
			start = 72;
			// Dimensions round up to whole chunks; dimX 20 gives 2 chunks, 32 stored columns and
			// an xPadding of 12.
			xChunks = (int) Math.ceil((double) dimX / 16);
			zChunks = (int) Math.ceil((double) dimZ / 16);
			int tempDimX = xChunks * 16;
			int tempDimZ = zChunks * 16;
			// Only the header is written; every block starts as four zero bytes.
			data = new byte[(tempDimX * dimY * tempDimZ * 4) + start];

			xOff = 0;
			zOff = 0;
			xPadding = tempDimX - dimX;
			zPadding = tempDimZ - dimZ;
			// Populate data array
			ByteBuffer buf = ByteBuffer.wrap(data);
			// Write header information
			buf.putInt(version); // Write version number to buffer
			// Header is version, 32 filler bytes, then nine ints: 4 + 32 + 36 = 72, matching
			// start.
			buf.position(buf.position() + 32); // Skip 32 bytes of filler
			buf.putInt(dimX); // Write dimX to buffer
			buf.putInt(dimY); // Write dimY to buffer
			buf.putInt(dimZ); // Write dimZ to buffer
			buf.putInt(xOff); // Write xOff to buffer
			buf.putInt(zOff); // Write zOff to buffer
			buf.putInt(xChunks); // Write xChunks to buffer
			buf.putInt(zChunks); // Write zChunks to buffer
			buf.putInt(xPadding); // Write xPadding to buffer
			buf.putInt(zPadding); // Write zPadding to buffer
			return true;
		case VERSION_FROM_SERVER_1:
			// Header is version, 32 filler bytes, then four ints: 4 + 32 + 16 = 52.
			start = 52;
			data = new byte[(dimX * dimY * dimZ * 4) + start];

			zColumns = 64;

			// Populate data array
			buf = ByteBuffer.wrap(data);
			// Write header information
			buf.putInt(version); // Write version number to buffer
			buf.position(buf.position() + 32); // Skip 32 bytes of filler
			buf.putInt(dimX); // Write dimX to buffer
			buf.putInt(dimY); // Write dimY to buffer
			buf.putInt(dimZ); // Write dimZ to buffer
			buf.putInt(zColumns); // Write zColumns to buffer
			return true;
		}
		return false;
	}

	public CreationData convertTo(int version)
	{
		// Same version returns this object itself; unsupported targets return null.
		if (version != this.version)
		{
			switch (version)
			{
			case VERSION_FROM_PHONE_1:
			case VERSION_FROM_SERVER_1:
				CreationData cd = new CreationData();
				// The copy uses the rotated extents and reads through the rotating accessors, so
				// it holds the rotated blocks while its own rot stays 0.
				cd.createDataArray(version, getDimX(), dimY, getDimZ());
				// Copy the ids, data and light values of every block
				for (int x = 0; x < getDimX(); x++)
				{
					for (int y = 0; y < dimY; y++)
					{
						for (int z = 0; z < getDimZ(); z++)
						{
							cd.setId(x, y, z, getId(x, y, z));
							cd.setData(x, y, z, getData(x, y, z));
							cd.setSkyLight(x, y, z, getSkyLight(x, y, z));
							cd.setBlockLight(x, y, z, getBlockLight(x, y, z));
						}
					}
				}
				// The container is handed over by reference, so both objects share it.
				cd.setBlockEntityContainer(getBlockEntityContainer());
				return cd;
			default:
				return null;
			}
		}
		return this;
	}

	/**
	 * Save the current CreationData to a Schematic File f
	 * 
	 * @param f the file to write the schematic to
	 * @return whether the schematic was saved
	 */
	public boolean saveToSchematic(File f)
	{
		// Like convertTo, the schematic receives the rotated view; light bytes are not copied.
		Schematic schematic = new Schematic(getDimX(), getDimY(), getDimZ());
		// Copy the ids and data of every block
		for (int x = 0; x < getDimX(); x++)
		{
			for (int y = 0; y < dimY; y++)
			{
				for (int z = 0; z < getDimZ(); z++)
				{
					schematic.setBlock(x, y, z, getId(x, y, z));
					schematic.setData(x, y, z, getData(x, y, z));
				}
			}
		}
		if (getBlockEntityContainer() != null)
			schematic.setBlockEntityContainer(getBlockEntityContainer());
		return schematic.saveToFile(f);
	}

	public CreationData trim()
	{
		CreationData cd = new CreationData();
		// Bounds are inclusive, in this object's rotated coordinates, and come from the nonzero-id
		// scan in getTrimCoords.
		int[][] trimCoords = getTrimCoords();
		int x0 = trimCoords[0][0];
		int y0 = trimCoords[0][1];
		int z0 = trimCoords[0][2];
		int x1 = trimCoords[1][0];
		int y1 = trimCoords[1][1];
		int z1 = trimCoords[1][2];
		int dimX = x1 - x0 + 1;
		int dimY = y1 - y0 + 1;
		int dimZ = z1 - z0 + 1;
		if (dimX <= 0 || dimY <= 0 || dimZ <= 0)
		{
			dimX = 0;
			dimY = 0;
			dimZ = 0;
		}
		System.out.println("x0 = " + x0 + "; y0 = " + y0 + "; z0 = " + z0 + "; x1 = " + x1 + "; y1 = " + y1 + "; z1 = " + z1);
		// The copy keeps this object's layout version; a zero-sized result still gets a
		// header-only array.
		cd.createDataArray(this.getVersion(), dimX, dimY, dimZ);
		for (int x = x0; x <= x1; x++)
		{
			for (int y = y0; y <= y1; y++)
			{
				for (int z = z0; z <= z1; z++)
				{
					cd.setId(x - x0, y - y0, z - z0, this.getId(x, y, z));
					cd.setData(x - x0, y - y0, z - z0, this.getData(x, y, z));
					cd.setSkyLight(x - x0, y - y0, z - z0, this.getSkyLight(x, y, z));
					cd.setBlockLight(x - x0, y - y0, z - z0, this.getBlockLight(x, y, z));
				}
			}
		}
		// A copy of the block entities is trimmed, so this creation keeps its own.
		cd.setBlockEntityContainer(this.getBlockEntityContainer() == null ? null : new BlockEntityContainer(this.getBlockEntityContainer().saveToBytes()));
		if (cd.getBlockEntityContainer() != null)
		{
			// Block entities are cut to the same inclusive box as the blocks.
			cd.getBlockEntityContainer().trim(x0, y0, z0, x1, y1, z1);
		}
		return cd;
	}

	public boolean loadDataArrayFromSchematic(File f)
	{
		boolean result = false;
		Schematic schematic;
		try
		{
			schematic = new Schematic(f);
		}
		catch (IOException e)
		{
			System.out.println("IOException = " + e.getMessage());
			return result;
		}
		System.out.println("dimX = " + schematic.getDimX() + "; dimY = " + schematic.getDimY() + "; dimZ = " + schematic.getDimZ());
		if (schematic.getDimX() > 0 && schematic.getDimY() > 0 && schematic.getDimZ() > 0)
		{
			// Schematics are always loaded into the server layout, whatever layout was held
			// before.
			createDataArray(CreationData.VERSION_FROM_SERVER_1, schematic.getDimX(), schematic.getDimY(), schematic.getDimZ());
			// Copy the ids and data of every block
			for (int x = 0; x < schematic.getDimX(); x++)
			{
				for (int y = 0; y < schematic.getDimY(); y++)
				{
					for (int z = 0; z < schematic.getDimZ(); z++)
					{
						setId(x, y, z, schematic.getBlock(x, y, z));
						setData(x, y, z, schematic.getData(x, y, z));
					}
				}
			}
			// Replaces any container already held with the schematic's.
			blockEntityContainer = schematic.getBlockEntityContainer();
			return true;
		}
		return result;
	}

	public boolean loadDataArrayFromFile(File file)
	{
		boolean result = false;
		// The choice of loader is made by file name suffix only; anything else is read as a raw
		// header-plus-blocks array.
		if (file.getName().endsWith(".zip"))
		{
			result = loadDataArrayFromZip(file);
		}
		else if (file.getName().endsWith(".schematic"))
		{
			result = loadDataArrayFromSchematic(file);
		}
		else
		{
			try
			{
				// A missing file empties the object and returns false.
				if (!file.exists())
				{
					data = new byte[0];
					version = 0;
				}
				else
				{
					// The whole file is read into memory; the cast limits this to files under 2
					// GB.
					byte[] rawData = new byte[(int) file.length()];
					DataInputStream dis = new DataInputStream(new FileInputStream(file));
					dis.readFully(rawData);
					dis.close();
					result = loadDataArray(rawData);
				}
			}
			catch (IOException ex)
			{
				System.out.println(ex.getMessage());
				data = new byte[0];
				version = 0;
			}
		}
		return result;
	}

	public boolean loadDataArrayFromZip(File file)
	{
		boolean result = false;
		ZipInputStream zis = null;
		try
		{
			if (!file.exists())
			{
				data = new byte[0];
				version = 0;
			}
			else
			{
				DataInputStream dis = new DataInputStream(new FileInputStream(file));
				zis = new ZipInputStream(dis);
				// Get Creation File
				ZipEntry e = zis.getNextEntry();

				// An archive with no entries empties the object and returns false.
				if (e == null)
				{
					data = new byte[0];
					version = 0;
					zis.close();
				}
				else
				{
					// Read the entry from the zip file into a byte array.
					byte[] rawData;
					byte[] buffer = new byte[1024];
					int length;
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					// Entries are taken by position, not name: the first is the block array and
					// the second, if present, the block entities.
					while ((length = zis.read(buffer)) != -1)
					{
						out.write(buffer, 0, length);
					}
					rawData = out.toByteArray();
					zis.closeEntry();
					// Get Block Entities File
					if (zis.getNextEntry() != null)
					{
						try
						{
							// Block entities are read little-endian from the open entry, unlike
							// the big-endian header of the block array.
							setBlockEntityContainer(new BlockEntityContainer(new LittleEndianDataInputStream(zis)));
							System.out.println(getBlockEntityContainer().toString());
						}
						catch (Exception ex)
						{
							// A bad block-entity entry only clears the container; the block array
							// is still loaded.
							System.out.println("Caught exception: " + ex.getMessage());
							setBlockEntityContainer(null);
						}
						zis.closeEntry();
					}
					zis.close();
					result = loadDataArray(rawData);
				}
			}
		}
		catch (IOException ex)
		{
			System.out.println(ex.getMessage());
			Closeables.closeQuietly(zis);
			data = new byte[0];
			version = 0;
		}
		return result;
	}

	public boolean writeDataArrayToFile(File file)
	{
		boolean result = false;
		if (file.getName().endsWith(".zip"))
		{
			result = writeDataArrayToZip(file);
		}
		else
		{
			try
			{
				// If the file doesn't exist or if it's successfully deleted, write the data array to a file
				if (!file.exists() || file.delete())
				{
					DataOutputStream dos = new DataOutputStream(new FileOutputStream(file));
					// The array is written as is, header included, so loadDataArray can read it
					// back.
					dos.write(data);
					dos.close();
					result = true;
				}
			}
			catch (IOException ex)
			{
				System.out.println(ex.getMessage());
				// Clean up any partial file that got created
				if (file.exists())
				{
					file.delete();
				}
			}
		}
		return result;
	}

	public boolean writeDataArrayToZip(File file)
	{
		boolean result = false;
		DataOutputStream dos = null;
		try
		{
			// If the file doesn't exist or if it's successfully deleted, write the data array to a file
			if (!file.exists() || file.delete())
			{
				// Write to zip file
				dos = new DataOutputStream(new FileOutputStream(file));
				ZipOutputStream zos = new ZipOutputStream(dos);
				// Add creation Data
				ZipEntry e = new ZipEntry("creation");
				zos.putNextEntry(e);
				zos.write(data);
				zos.closeEntry();
				// Add block entities
				if (getBlockEntityContainer() != null)
				{
					ZipEntry e1 = new ZipEntry("blockEntities");
					zos.putNextEntry(e1);
					LittleEndianDataOutputStream ledos = new LittleEndianDataOutputStream(zos);
					// Entities are sorted before saving, so the stored order is deterministic.
					getBlockEntityContainer().sort();
					getBlockEntityContainer().saveToDataOutputStream(ledos);
					zos.closeEntry();
				}
				zos.close();
				result = true;
			}
		}
		catch (IOException ex)
		{
			System.out.println(ex.getMessage());
			// The file is closed before any partial file that got created is cleaned up
			try
			{
				if (dos != null)
					dos.close();
			}
			catch (IOException e)
			{
			}
			if (file.exists())
			{
				file.delete();
			}
		}
		return result;
	}

	public boolean loadDataArray(byte[] rawData)
	{
		boolean result = false;
		// Set data array to given rawData
		data = rawData;
		// Check to make sure there is enough data to populate at least the header.
		if (data.length < 52)
		{
			data = new byte[0];
			version = VERSION_NONE;
		}
		else
		{
			ByteBuffer buf = ByteBuffer.wrap(data);
			// The version is read as a big-endian int, as createDataArray wrote it; an unknown
			// value returns false.
			version = buf.getInt();
			switch (version)
			{
			case VERSION_FROM_PHONE_1:
				// This layout's header is 72 bytes long
				if (data.length < 72)
				{
					data = new byte[0];
					version = VERSION_NONE;
					break;
				}
				// Skips the 32 filler bytes written by createDataArray.
				buf.position(buf.position() + 32);
				dimX = buf.getInt();
				dimY = buf.getInt();
				dimZ = buf.getInt();
				xOff = buf.getInt();
				zOff = buf.getInt();
				xChunks = buf.getInt();
				zChunks = buf.getInt();
				xPadding = buf.getInt();
				zPadding = buf.getInt();
				start = 72;
				if (log)
				{
					System.out.println("version = " + version);
					System.out.println("dimX = " + dimX);
					System.out.println("dimY = " + dimY);
					System.out.println("dimZ = " + dimZ);
					System.out.println("xOff = " + xOff);
					System.out.println("zOff = " + zOff);
					System.out.println("xChunks = " + xChunks);
					System.out.println("zChunks = " + zChunks);
					System.out.println("xPadding = " + xPadding);
					System.out.println("zPadding = " + zPadding);
				}
				result = true;
				break;
			case VERSION_FROM_SERVER_1:
				buf.position(buf.position() + 32);
				dimX = buf.getInt();
				dimY = buf.getInt();
				dimZ = buf.getInt();
				zColumns = buf.getInt();
				start = 52;
				if (log)
				{
					System.out.println("version = " + version);
					System.out.println("dimX = " + dimX);
					System.out.println("dimY = " + dimY);
					System.out.println("dimZ = " + dimZ);
					System.out.println("zColumns = " + zColumns);
				}
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Finds the inclusive bounding box of nonzero ids; each later search is handed the bounds
	 * found so far, so Y is only scanned inside the X range and Z inside both.
	 */
	public int[][] getTrimCoords()
	{
		int x0 = -1;
		int y0 = -1;
		int z0 = -1;
		int x1 = -1;
		int y1 = -1;
		int z1 = -1;

		// -1 in any bound means "use the full extent"; each helper replaces it with 0 or dim - 1.
		x0 = getTrimStartX(x0, y0, z0, x1, y1, z1);
		x1 = getTrimEndX(x0, y0, z0, x1, y1, z1);
		y0 = getTrimStartY(x0, y0, z0, x1, y1, z1);
		y1 = getTrimEndY(x0, y0, z0, x1, y1, z1);
		z0 = getTrimStartZ(x0, y0, z0, x1, y1, z1);
		z1 = getTrimEndZ(x0, y0, z0, x1, y1, z1);

		int[][] coords =
		{
		{ x0, y0, z0 },
		{ x1, y1, z1 } };

		return coords;
	}

	/**
	 * Returns the lowest x holding a nonzero id; if none is found it returns the upper bound x1.
	 */
	public int getTrimStartX(int x0, int y0, int z0, int x1, int y1, int z1)
	{
		if (x0 < 0)
		{
			x0 = 0;
		}
		// A bound above the extent is also replaced by the last index.
		if (x1 < 0 || x1 > getDimX())
		{
			x1 = getDimX() - 1;
		}
		if (y0 < 0)
		{
			y0 = 0;
		}
		if (y1 < 0 || y1 > getDimY())
		{
			y1 = getDimY() - 1;
		}
		if (z0 < 0)
		{
			z0 = 0;
		}
		if (z1 < 0 || z1 > getDimZ())
		{
			z1 = getDimZ() - 1;
		}
		for (int x = x0; x <= x1; x++)
		{
			for (int y = y0; y <= y1; y++)
			{
				for (int z = z0; z <= z1; z++)
				{
					if (getId(x, y, z) != 0)
					{
						return x;
					}
				}
			}
		}
		return x1;
	}

	/**
	 * Scans x downward from x1 and returns the first x with a nonzero id, or x0 if there is none.
	 */
	public int getTrimEndX(int x0, int y0, int z0, int x1, int y1, int z1)
	{
		if (x0 < 0)
		{
			x0 = 0;
		}
		if (x1 < 0 || x1 > getDimX())
		{
			x1 = getDimX() - 1;
		}
		if (y0 < 0)
		{
			y0 = 0;
		}
		if (y1 < 0 || y1 > getDimY())
		{
			y1 = getDimY() - 1;
		}
		if (z0 < 0)
		{
			z0 = 0;
		}
		if (z1 < 0 || z1 > getDimZ())
		{
			z1 = getDimZ() - 1;
		}
		for (int x = x1; x >= x0; x--)
		{
			for (int y = y0; y <= y1; y++)
			{
				for (int z = z0; z <= z1; z++)
				{
					if (getId(x, y, z) != 0)
					{
						return x;
					}
				}
			}
		}
		return x0;
	}

	/**
	 * Same scan as getTrimStartX along Y, limited to the x range already passed in.
	 */
	public int getTrimStartY(int x0, int y0, int z0, int x1, int y1, int z1)
	{
		if (x0 < 0)
		{
			x0 = 0;
		}
		if (x1 < 0 || x1 > getDimX())
		{
			x1 = getDimX() - 1;
		}
		if (y0 < 0)
		{
			y0 = 0;
		}
		if (y1 < 0 || y1 > getDimY())
		{
			y1 = getDimY() - 1;
		}
		if (z0 < 0)
		{
			z0 = 0;
		}
		if (z1 < 0 || z1 > getDimZ())
		{
			z1 = getDimZ() - 1;
		}
		for (int y = y0; y <= y1; y++)
		{
			for (int x = x0; x <= x1; x++)
			{
				for (int z = z0; z <= z1; z++)
				{
					if (getId(x, y, z) != 0)
					{
						return y;
					}
				}
			}
		}
		return y1;
	}

	/**
	 * Scans y downward and returns the highest layer with a nonzero id, or y0.
	 */
	public int getTrimEndY(int x0, int y0, int z0, int x1, int y1, int z1)
	{
		if (x0 < 0)
		{
			x0 = 0;
		}
		if (x1 < 0 || x1 > getDimX())
		{
			x1 = getDimX() - 1;
		}
		if (y0 < 0)
		{
			y0 = 0;
		}
		if (y1 < 0 || y1 > getDimY())
		{
			y1 = getDimY() - 1;
		}
		if (z0 < 0)
		{
			z0 = 0;
		}
		if (z1 < 0 || z1 > getDimZ())
		{
			z1 = getDimZ() - 1;
		}
		for (int y = y1; y >= y0; y--)
		{
			for (int x = x0; x <= x1; x++)
			{
				for (int z = z0; z <= z1; z++)
				{
					if (getId(x, y, z) != 0)
					{
						return y;
					}
				}
			}
		}
		return y0;
	}

	/**
	 * Same scan along Z, limited to the x and y ranges already found.
	 */
	public int getTrimStartZ(int x0, int y0, int z0, int x1, int y1, int z1)
	{
		if (x0 < 0)
		{
			x0 = 0;
		}
		if (x1 < 0 || x1 > getDimX())
		{
			x1 = getDimX() - 1;
		}
		if (y0 < 0)
		{
			y0 = 0;
		}
		if (y1 < 0 || y1 > getDimY())
		{
			y1 = getDimY() - 1;
		}
		if (z0 < 0)
		{
			z0 = 0;
		}
		if (z1 < 0 || z1 > getDimZ())
		{
			z1 = getDimZ() - 1;
		}
		for (int z = z0; z <= z1; z++)
		{
			for (int x = x0; x <= x1; x++)
			{
				for (int y = y0; y <= y1; y++)
				{
					if (getId(x, y, z) != 0)
					{
						return z;
					}
				}
			}
		}
		return z1;
	}

	/**
	 * Scans z downward and returns the last slice with a nonzero id, or z0 when the box is empty.
	 */
	public int getTrimEndZ(int x0, int y0, int z0, int x1, int y1, int z1)
	{
		if (x0 < 0)
		{
			x0 = 0;
		}
		if (x1 < 0 || x1 > getDimX())
		{
			x1 = getDimX() - 1;
		}
		if (y0 < 0)
		{
			y0 = 0;
		}
		if (y1 < 0 || y1 > getDimY())
		{
			y1 = getDimY() - 1;
		}
		if (z0 < 0)
		{
			z0 = 0;
		}
		if (z1 < 0 || z1 > getDimZ())
		{
			z1 = getDimZ() - 1;
		}
		for (int z = z1; z >= z0; z--)
		{
			for (int x = x0; x <= x1; x++)
			{
				for (int y = y0; y <= y1; y++)
				{
					if (getId(x, y, z) != 0)
					{
						return z;
					}
				}
			}
		}
		return z0;
	}
}
