/*
 * Edits a block world kept in a key-value database one chunk at a time. Each operation turns world
 * coordinates into chunk coordinates by floor division by 16, loads that chunk into a cached byte
 * array, reads or writes packed fields in it, and stores it back with saveChunk. The held chunk
 * (chunk, chunkX, chunkZ), a second cache used as a source for same-database copies (chunk2) and
 * one cached block entity container are shared by all methods, so an edited chunk must be saved
 * before another is loaded without the save flag. Selections can be filled, replaced, copied into
 * a 4-D clipboard, pasted, rotated, stacked upward, copied from another database, or exported to
 * and imported from a zip file. Progress is counted per cell and published to an optional listener
 * in thousandths.
 */
package com.cydazo.leveldblib;

import android.util.Log;

import com.google.common.io.LittleEndianDataInputStream;
import com.google.common.io.LittleEndianDataOutputStream;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class EditMap {

	/**
	 * Written as the first big-endian int of each file that copyToFile produces.
	 */
	public static final int CREATION_SHARE_VERSION = 1;
	/**
	 * Upper limit on the height of an imported creation; pasteFromFile rejects a larger yDim.
	 * Chunk columns hold 128 id bytes, so y runs 0..127.
	 */
	public static final int MAX_HEIGHT = 128;
	
	/**
	 * Values for the generator field. Only GENERATOR_FLAT changes behavior: missing chunks are
	 * then created from the empty template. Any non-negative value is written as a new chunk's
	 * version byte.
	 */
	private static final int GENERATOR_UNKNOWN = -1;
	private static final int GENERATOR_CLASSIC = 0;
	private static final int GENERATOR_INFINITE = 1;
	private static final int GENERATOR_FLAT = 2;
	
	/**
	 * Every load and save checks db.getStatus() first and gives up when it is false.
	 */
	private Db db;
	private boolean status;
	
	/**
	 * The single chunk being edited; an empty array means none is held, and chunkX/chunkZ are then
	 * 0. The *InChunk setters change only this array until saveChunk stores it.
	 */
	private byte[] chunk = new byte[0];
	private int chunkX = 0;
	private int chunkZ = 0;
	
	/**
	 * Second cached chunk, used only as the read side when pasteFrom copies within one database;
	 * it is loaded straight from the database.
	 */
	private byte[] chunk2 = new byte[0];
	private int chunk2X = 0;
	private int chunk2Z = 0;
	
	/**
	 * Chunk coordinates of blockEntityContainer; loadBlockEntities reloads when they differ from
	 * the requested chunk or when the container is null.
	 */
	private int blockEntitiesX = 0;
	private int blockEntitiesZ = 0;
	private BlockEntityContainer blockEntityContainer;
	
	private String dir;
	/**
	 * Set only by the progress constructor; while false, incrementProgress does not even count.
	 */
	private boolean sendUpdates = false;
	private EditMapAsync.Progress progress;
	/**
	 * progressVal counts processed cells, progressValSent is the count at the last publish, and
	 * progressIncrement is how many more cells must pass before the next publish.
	 */
	private int progressMaxBlocks = 1000;
	private int progressVal = 0;
	private int progressValSent = 0;
	private int progressIncrement = 32768;
	
	/**
	 * Lookup table for bytesToHex, indexed by a 4-bit value.
	 */
	protected static final char[] hexArray = "0123456789ABCDEF".toCharArray();
	
	/**
	 * Read once at construction; stays GENERATOR_UNKNOWN when the database folder has no parent or
	 * level.dat cannot be read.
	 */
	private int generator = GENERATOR_UNKNOWN;
	/**
	 * Holds the last template returned by getEmptyChunk.
	 */
	private byte[] emptyChunk = new byte[0];
	/**
	 * Never changed in this class; together with a flat generator it lets both chunk caches start
	 * from the empty template when a chunk is missing.
	 */
	private boolean create_chunk_if_necessary = true;
	
	/**
	 * Cleared before the first dump of a loaded chunk, so writeChunkToFile writes at most once per
	 * instance, even if that write fails.
	 */
	private boolean write_to_file = true;
	
	/**
	 * Opens the db in a synchronous manner (will block until finished)
	 */
	public EditMap(String dir) {
		// The database's own status decides whether this map is usable; the generator is read only
		// when it opened.
		db = new Db(dir);
		this.dir = dir;
		if(!db.getStatus())
			status = false;
		else {
			status = true;
			getGenerator();
		}
	}

	/**
	 * Opens the db and publishes progress updates to the given progress listener
	 */
	public EditMap(String dir, EditMapAsync.Progress progress) {
		db = new Db(dir);
		this.dir = dir;
		this.progress = progress;
		// Only this constructor turns on progress counting; the other one leaves sendUpdates
		// false.
		sendUpdates = true;
		if(!db.getStatus())
			status = false;
		else {
			status = true;
			getGenerator();
		}
	}
	
	/**
	 * Treats the parent of the database directory as the world folder and reads the generator type
	 * from its level.dat. If an IOException is thrown, the value is set back to unknown.
	 */
	private void getGenerator() {
		File f = new File(dir);
		String parent = f.getParent();
		if(parent != null) {
			EditLevel level = new EditLevel( new File( parent + "/level.dat" ) );
			try {
				generator = level.getGenerator();
			} catch (IOException e) {
				generator = GENERATOR_UNKNOWN;
			}
		}
	}
	
	/**
	 * Dumps the raw bytes of the held chunk into the world folder. Nothing is written while no
	 * chunk is loaded.
	 */
	private void writeChunkToFile() {
		Log.d("LEVELDBLIB", "writeChunkToFile() called");
		if(write_to_file) {
			Log.d("LEVELDBLIB", "Trying to write chunk to file");
			if(chunk.length == 0) {
				Log.d("LEVELDBLIB", "Chunk not loaded yet");
			} else {
				write_to_file = false;
				File f = new File(dir);
				String parent = f.getParent();
				if(parent != null) {
					FileOutputStream out;
					try {
						// For chunk (-2, 3) the file is named chunk_-2_3.dat.
						out = new FileOutputStream(  new File( parent + "/chunk_" + chunkX + "_" + chunkZ + ".dat" ) );
						out.write(chunk);
						out.close();
						Log.d("LEVELDBLIB", "Successfully wrote chunk.");
					} catch (IOException e) {
						e.printStackTrace();
					}
					
				}
			}
		}
	}
	
	public boolean getStatus() {
		return status;
	}
	
	/**
	 * The database is released only if it opened. Afterwards status stays false, so every editing
	 * method returns false.
	 */
	public void close() {
		if(getStatus()) {
			db.destroy();
		}
		status = false;
	}
	
	/**
	 * Publishes thousandths of the current total: with progressMaxBlocks=4000 and progressVal=1000
	 * it sends 250.
	 */
	private void sendProgress() {
		if(sendUpdates && progress != null) {
			progress.publish(progressVal*1000/progressMaxBlocks);
			progressValSent = progressVal;
		}
	}
	
	/**
	 * Starts a new operation of max cells and publishes about every hundredth of it. For max=5000
	 * the increment is 50, so an update goes out each time 51 more cells have been counted; for a
	 * max below 100 the increment is 0 and every cell publishes.
	 */
	private void resetProgress(int max) {
		progressMaxBlocks = max;
		progressVal = 0;
		progressValSent = 0;
		progressIncrement = progressMaxBlocks/100;
	}
	
	/**
	 * Counts one processed cell and publishes once more than progressIncrement cells have passed
	 * since the last publish.
	 */
	private void incrementProgress() {
		if(sendUpdates && progress != null) {
			progressVal++;
			if(progressVal-progressValSent > progressIncrement) {
				sendProgress();
			}
		}
	}

	/**
	 * Returns the block id at the specified block position, -1 if chunk not loaded
	 */
	public int getBlockIdAtPos(int x, int y, int z) {
		int cx = (int) Math.floor(x/16.0);
		int cz = (int) Math.floor(z/16.0);
		if( !loadChunk(cx, cz) )
			return -1;
		// The mask widens the signed byte to 0..255, so a stored id of 200 comes back as 200 and
		// not -56.
		return getIdFromChunk(x%16, y, z%16) & 0xff;
	}
	
	/**
	 * Returns the block damage at the specified block position, -1 if chunk not loaded
	 */
	public int getBlockDamageAtPos(int x, int y, int z) {
		int cx = (int) Math.floor(x/16.0);
		int cz = (int) Math.floor(z/16.0);
		if( !loadChunk(cx, cz) )
			return -1;
		return getDamageFromChunk(x%16, y, z%16) & 0xff;
	}

	
	/**
	 * Stacks one copy of the selection directly above itself, over the same x and z range, using
	 * copy and paste.
	 */
	public boolean replicateUp(int x0, int y0, int z0, int x1, int y1, int z1) {
		if(x0 > x1) {
			int temp = x0;
			x0 = x1;
			x1 = temp;
		}
		if(y0 > y1) {
			int temp = y0;
			y0 = y1;
			y1 = temp;
		}
		if(z0 > z1) {
			int temp = z0;
			z0 = z1;
			z1 = temp;
		}
		
		// The clipboard is indexed from the selection's lower corner, so its row 0 lands at dy0;
		// when the height is cut at 127 only the lower rows are pasted.
		byte[][][][] clipboard = copy(x0, y0, z0, x1, y1, z1);
		// The copy is stacked directly above the selection with the same height and is cut at
		// y=127. Example: y0=10, y1=19 pastes into 20..29. With y1=127 nothing fits, so nothing is
		// written.
		int dy0 = y1+1;
		int dy1 = y1 - y0 + y1 + 1;
		if(dy1 > 127) dy1 = 127;
		if(dy0 > dy1) return true;
		
		return paste(x0, dy0, z0, x1, dy1, z1, clipboard);
	}
	
	/**
	 * Writes id 0 and damage 0 to every cell; through replaceAll each cleared cell also gets light
	 * 15.
	 */
	public boolean delete(int x0, int y0, int z0, int x1, int y1, int z1) {
		return replaceAll(x0, y0, z0, x1, y1, z1, 0, 0);
	}
	
	/**
	 * Fills only cells whose id and damage are both 0, so existing blocks stay; this is replace
	 * with 0/0 as the match.
	 */
	public boolean fillSelection(int x0, int y0, int z0, int x1, int y1, int z1, int id, int damage) {
		return replace(x0, y0, z0, x1, y1, z1, 0, 0, id, damage);
	}
	
	/**
	 * Copies id, damage and light, but not block light, from the source box onto the destination
	 * box. The destination box drives the loops, and each source cell is found by its offset from
	 * the destination's minimum corner. So of the source box only the minimum corner picks the
	 * cells read, and its size only sets the progress total.
	 */
	public boolean pasteFrom(String copyDbDir, int x0, int y0, int z0, int x1, int y1, int z1, int dx0, int dy0, int dz0, int dx1, int dy1, int dz1) {
		if(!getStatus()) return false;
		if(x0 > x1) {
			int temp = x0;
			x0 = x1;
			x1 = temp;
		}
		if(y0 > y1) {
			int temp = y0;
			y0 = y1;
			y1 = temp;
		}
		if(z0 > z1) {
			int temp = z0;
			z0 = z1;
			z1 = temp;
		}
		if(dx0 > dx1) {
			int temp = dx0;
			dx0 = dx1;
			dx1 = temp;
		}
		if(dy0 > dy1) {
			int temp = dy0;
			dy0 = dy1;
			dy1 = temp;
		}
		if(dz0 > dz1) {
			int temp = dz0;
			dz0 = dz1;
			dz1 = temp;
		}
		// The progress total is the source box volume; only cells actually written are counted.
		resetProgress((x1-x0+1) * (y1-y0+1) * (z1-z0+1) );
		// String equality of the two paths chooses between copying from a second database and
		// copying within this one.
		if(!copyDbDir.equals(dir)) {
			// The source map has no progress listener and is closed before true is returned.
			EditMap copyMap = new EditMap(copyDbDir);
			if(copyMap.getStatus()) {
				// Only destination chunks are walked; each is loaded once, filled for its part of
				// the box, then saved before the next one.
				int dcx0 = (int) Math.floor(dx0/16.0);
				int dcx1 = (int) Math.floor(dx1/16.0);
				int dcz0 = (int) Math.floor(dz0/16.0);
				int dcz1 = (int) Math.floor(dz1/16.0);
				for( int dcx = dcx0; dcx <= dcx1; dcx++ ) {
					for( int dcz = dcz0; dcz <= dcz1; dcz++ ) {
						// Destination chunks that cannot be loaded are skipped whole.
						if( loadChunk(dcx, dcz) ) {
							for( int dx = dcx*16; dx < (dcx+1)*16; dx++ ) {
								if( dx < dx0 || dx > dx1 ) continue;
								for( int dz = dcz*16; dz < (dcz+1)*16; dz++ ) {
									if( dz < dz0 || dz > dz1 ) continue;
									for( int dy = dy0; dy <= dy1; dy++ ) {
										// Example: source minimum (100,10,0) and destination
										// minimum (0,60,0) make destination cell (3,61,2) read
										// source cell (103,11,2).
										int x = dx-dx0+x0;
										int y = dy-dy0+y0;
										int z = dz-dz0+z0;
										// A source chunk that does not exist leaves the cell as it is.
										if(!copyMap.loadChunkFor(x, z)) continue;
										// Reading through copyMap uses that map's own cache, so
										// the in-chunk setters keep writing into this map's
										// destination chunk loaded above.
										setIdInChunk(dx % 16, dy, dz % 16, copyMap.getId(x, y, z));
										setDamageInChunk(dx % 16, dy, dz % 16, copyMap.getDamage(x, y, z));
										setLightInChunk(dx % 16, dy, dz % 16, copyMap.getLight(x, y, z));
										incrementProgress();
									}
								}
							}
							saveChunk();
						}
					}
				}
				copyMap.close();
				return true;
			}
			// Reached when the source database could not be opened.
			return false;
		}
		
		// paste offsets must be different from the copied offset
		
		if(dx0 == x0 && dz0 != z0) {
			// rows are walked so overlapping source blocks are read before being overwritten
			for( int dz = dz0; dz <= dz1; dz++ ) {
				// Example: dz0=5, dz1=7 and z0=3 give realdz 7, 6, 5; with z0 above dz0 the rows
				// go 5, 6, 7.
				int realdz;
				if(dz0 < z0)
					realdz = dz;
				else
					realdz = dz1 - dz + dz0;
				for( int dx = dx0; dx <= dx1; dx++ ) {
					for( int dy = dy0; dy <= dy1; dy++ ) {
						int x = dx-dx0+x0;
						int y = dy-dy0+y0;
						int z = realdz-dz0+z0;
						// Writes go to the held chunk; save=true stores it whenever the walk
						// crosses into another chunk.
						if(loadChunkFor(dx, realdz, true)) {
							// Source cells in chunks that cannot be loaded are skipped. chunk2 is
							// a separate copy read from the database, so it shows what was last
							// saved there, not edits still held in chunk.
							if(!loadChunk2For(x, z)) continue;
							setId(dx, dy, realdz, getIdChunk2(x, y, z));
							setDamage(dx, dy, realdz, getDamageChunk2(x, y, z));
							setLight(dx, dy, realdz, getLightChunk2(x, y, z));
							incrementProgress();
						}
					}
				}
			}
		} else if(dx0 != x0 || dy0 != y0) {
			for( int dx = dx0; dx <= dx1; dx++ ) {
				// read rows from max.x to min.x when pasting towards larger x
				int realdx;
				// Example: x0=4, dx0=10, dx1=12 give realdx 12, 11, 10.
				if(dx0 <= x0)
					realdx = dx;
				else
					realdx = dx1 - dx + dx0;
				for( int dz = dz0; dz <= dz1; dz++ ) {
					for( int dy = dy0; dy <= dy1; dy++ ) {
						int realdy;
						// read rows from max.y to min.y
						if(dx0 == x0 && dy0 > y0)
							realdy = dy1 - dy + dy0;
						else
							realdy = dy;
						int x = realdx-dx0+x0;
						int y = realdy-dy0+y0;
						int z = dz-dz0+z0;
						if(loadChunkFor(realdx, dz, true)) {
							if(!loadChunk2For(x, z)) continue;
							setId(realdx, realdy, dz, getIdChunk2(x, y, z));
							setDamage(realdx, realdy, dz, getDamageChunk2(x, y, z));
							setLight(realdx, realdy, dz, getLightChunk2(x, y, z));
							incrementProgress();
						}
					}
				}
			}
		}
		
		// The last destination chunk is still only in memory at this point; this save stores it.
		saveChunk();
		return true;
	}
	
	/**
	 * Replaces all blocks in the selection with a particular id and damage
	 */
	public boolean replaceAll(int x0, int y0, int z0, int x1, int y1, int z1, int id, int damage) {
		if(!getStatus()) return false;
		if(x0 > x1) {
			int temp = x0;
			x0 = x1;
			x1 = temp;
		}
		if(y0 > y1) {
			int temp = y0;
			y0 = y1;
			y1 = temp;
		}
		if(z0 > z1) {
			int temp = z0;
			z0 = z1;
			z1 = temp;
		}
		resetProgress((x1-x0+1) * (y1-y0+1) * (z1-z0+1) );
		// Values are narrowed to a byte, and the damage setter keeps only the low four bits, so
		// damage 17 is stored as 1.
		byte newId = (byte) id;
		byte newDamage = (byte) damage;
		// Chunk range of the box: x0=-5, x1=20 covers chunks -1, 0 and 1.
		int cx0 = (int) Math.floor(x0/16.0);
		int cx1 = (int) Math.floor(x1/16.0);
		int cz0 = (int) Math.floor(z0/16.0);
		int cz1 = (int) Math.floor(z1/16.0);
		
		Log.d("EDIT_MAP", "ReplacingAll x0=" + x0 + "; y0=" + y0 + "; z0=" + z0 + "; x1=" + x1 + "; y1=" + y1 + "; z1=" + z1 + ";");
		Log.d("EDIT_MAP", "ReplacingAll cx0=" + cx0 + "; cz0=" + cz0 + "; cx1=" + cx1 + "; cz1=" + cz1 + ";*");
		
		for( int cx = cx0; cx <= cx1; cx++ ) {
			for( int cz = cz0; cz <= cz1; cz++ ) {
				if( loadChunk(cx, cz) ) {
					// The loop walks the whole 16-wide chunk and skips columns outside the box, so
					// all edits to one chunk are done before its single save.
					for( int x = cx*16; x < (cx + 1)*16; x++ ) {
						if( x < x0 || x > x1 ) continue;
						for( int z = cz*16; z < (cz + 1)*16; z++ ) {
							if( z < z0 || z > z1 ) continue;
							// tempX and tempZ are the local column indices, used only in the log
							// line.
							int tempX = x % 16;
							if(tempX < 0) tempX += 16;
							int tempZ = z % 16;
							if(tempZ < 0) tempZ += 16;
							Log.d("LevelDbLib", "(" + x + ", " + z + ") --> (" + tempX + ", " + tempZ + ") --> (" + (chunkX*16+tempX) + ", " + (chunkZ*16+tempZ) + ")");
							for( int y = y0; y <= y1; y++ ) {
								setIdInChunk(x % 16, y, z % 16, newId);
								setDamageInChunk(x % 16, y, z % 16, newDamage);
								setLightInChunk(x % 16, y, z % 16, (byte) 15);
								incrementProgress();
							}
						}
					}
					// Each chunk is saved right after its edits, because the next loadChunk call
					// without save drops the held array.
					saveChunk();
				}
			}
		}
		
		return true;
	}
	
	/**
	 * Replaces only cells whose id byte and damage nibble equal id0 and damage0. Ids are compared
	 * as signed bytes on both sides, so id0=200 still matches a stored 200. A damage0 above 15
	 * never matches, because stored damage reads as 0..15. Unlike replaceAll, a chunk that fails
	 * to load is logged.
	 */
	public boolean replace(int x0, int y0, int z0, int x1, int y1, int z1, int id0, int damage0, int id, int damage) {
		if(!getStatus()) return false;
		if(x0 > x1) {
			int temp = x0;
			x0 = x1;
			x1 = temp;
		}
		if(y0 > y1) {
			int temp = y0;
			y0 = y1;
			y1 = temp;
		}
		if(z0 > z1) {
			int temp = z0;
			z0 = z1;
			z1 = temp;
		}
		resetProgress((x1-x0+1) * (y1-y0+1) * (z1-z0+1) );
		byte oldId = (byte) id0;
		byte oldDamage = (byte) damage0;
		byte newId = (byte) id;
		byte newDamage = (byte) damage;
		int cx0 = (int) Math.floor(x0/16.0);
		int cx1 = (int) Math.floor(x1/16.0);
		int cz0 = (int) Math.floor(z0/16.0);
		int cz1 = (int) Math.floor(z1/16.0);
		
		for( int cx = cx0; cx <= cx1; cx++ ) {
			for( int cz = cz0; cz <= cz1; cz++ ) {
				if( loadChunk(cx, cz) ) {
					for( int x = cx*16; x < (cx + 1)*16; x++ ) {
						if( x < x0 || x > x1 ) continue;
						for( int z = cz*16; z < (cz + 1)*16; z++ ) {
							if( z < z0 || z > z1 ) continue;
							for( int y = y0; y <= y1; y++ ) {
								if( getIdFromChunk(x % 16, y, z % 16) == oldId &&
									getDamageFromChunk(x % 16, y, z % 16) == oldDamage) {
									setIdInChunk(x % 16, y, z % 16, newId);
									setDamageInChunk(x % 16, y, z % 16, newDamage);
									setLightInChunk(x % 16, y, z % 16, (byte) 15);
									// Only replaced cells are counted, so published progress can
									// stay below the full total.
									incrementProgress();
								}
							}
						}
					}
					saveChunk();
				} else {
					Log.e("LEVELDBLIB", "Error loading chunk (" + cx + ", " + cz + ")");
				}
			}
		}
		
		return true;
	}
	
	/**
	 * Rotates the specified selection around the y axis
	 * @param angle 90 or -90 for a quarter turn, any other value for a half turn
	 */
	public boolean rotateSelection(int x0, int y0, int z0, int x1, int y1, int z1, int angle) {
		if(!getStatus()) return false;
		if(x0 > x1) {
			int temp = x0;
			x0 = x1;
			x1 = temp;
		}
		if(y0 > y1) {
			int temp = y0;
			y0 = y1;
			y1 = temp;
		}
		if(z0 > z1) {
			int temp = z0;
			z0 = z1;
			z1 = temp;
		}
		
		byte[][][][] clipboard = copy(x0, y0, z0, x1, y1, z1);
		// A quarter turn swaps the x and z sizes, and the turned box keeps the corner (x0, z0).
		boolean quarter = (angle == 90 || angle == -90);
		// Same cell layout as getData: three bytes per cell for id, damage and light.
		int[] dims = new int[4];
		dims[0] = quarter ? z1-z0+1 : x1-x0+1;
		dims[1] = y1-y0+1;
		dims[2] = quarter ? x1-x0+1 : z1-z0+1;
		dims[3] = 3;
		byte[][][][] newClipboard = new byte[dims[0]][dims[1]][dims[2]][dims[3]];
		
		for( int currentX = x0; currentX <= x1; currentX++ ) {
			for( int currentY = y0; currentY <= y1; currentY++ ) {
				for( int currentZ = z0; currentZ <= z1; currentZ++ ) {
					int newX;
					int newZ;
					// Example with x0..x1 = 0..2 and z0..z1 = 0..1: cell (2, 0) moves to newX =
					// 1-0+0 = 1 and newZ = 2, inside the 2 by 3 result.
					if(angle == 90) {
						newX = z1 - currentZ + x0;
						newZ = currentX - x0 + z0;
					} else if(angle == -90) {
						// With the same box, cell (2, 0) moves to newX = 0 and newZ = 2-2+0 = 0.
						newX = currentZ - z0 + x0;
						newZ = x1 - currentX + z0;
					} else {
						// A half turn mirrors both axes, so cell (x0, z0) moves to (x1, z1).
						newX = x1 - currentX + x0;
						newZ = z1 - currentZ + z0;
					}
					
					// The three-byte cell array is moved by reference, so the damage change below
					// edits the array that newClipboard now holds.
					newClipboard[newX-x0][currentY-y0][newZ-z0] = clipboard[currentX-x0][currentY-y0][currentZ-z0];
					// Blocks found in Items.rotationBlocks also get their damage turned: -90 uses
					// the clockwise map and 90 the counter-clockwise map. A half turn leaves
					// damage unchanged.
					for( RotationBlock rotBlock : Items.rotationBlocks ) {
						if(rotBlock.contains(newClipboard[newX-x0][currentY-y0][newZ-z0][0])) {
							if(angle == -90)
								newClipboard[newX-x0][currentY-y0][newZ-z0][1] = (byte) rotBlock.getDamageCW(newClipboard[newX-x0][currentY-y0][newZ-z0][1]);
							else if(angle == 90)
								newClipboard[newX-x0][currentY-y0][newZ-z0][1] = (byte) rotBlock.getDamageCCW(newClipboard[newX-x0][currentY-y0][newZ-z0][1]);
						}
					}
				}
			}
		}
		
		// Where the turned box has another shape, the selection is cleared first so that no
		// unturned blocks stay beside it.
		if(quarter && x1-x0 != z1-z0) delete(x0, y0, z0, x1, y1, z1);
		// The paste box runs from x0 to x0+dims[0]-1 and from z0 to z0+dims[2]-1, so a 3 by 2
		// selection turned a quarter becomes 2 by 3 at the same corner.
		return paste(x0, y0, z0, x0+dims[0]-1, y1, z0+dims[2]-1, newClipboard);
	}
	
	/**
	 * Imports a zipped creation at (x, y, z). The first entry holds a header followed by block
	 * cells, and an optional second entry holds block entities. rot and dirFacing, each 0..3, set
	 * the turn and the world directions that the file's axes run along. Returns false on bad
	 * dimensions, a stalled stream or an IOException.
	 */
	public boolean pasteFromFile(int x, int y, int z, int rot, int dirFacing, File file) {
		// The zip stream is closed on every way out, an early return or an IOException included.
		try (BufferedInputStream buf = new BufferedInputStream( new FileInputStream(file) );
				ZipInputStream zis = new ZipInputStream(buf)) {
			// Only the position of the first entry matters; its name is not checked.
			zis.getNextEntry();
			
			resetProgress(100);

			byte[] temp = new byte[4];
			
			// Header ints are read big-endian, matching intToBytes.
			zis.read(temp);
			int version = bytesToInt(temp);
			
			// Skips the 32 reserved bytes that follow the version.
			zis.read(new byte[32]);
			
			zis.read(temp);
			int xDim = bytesToInt(temp);
			
			zis.read(temp);
			int yDim = bytesToInt(temp);
			
			zis.read(temp);
			int zDim = bytesToInt(temp);
			
			zis.read(temp);
			// The fourth int after the reserved bytes is taken as the number of z columns in each
			// stored block.
			int zColumns = bytesToInt(temp);
			
			// Rejects sizes that are not positive, taller than MAX_HEIGHT, or whose byte count at
			// 4 per cell would not fit in an int; for example 1000 x 128 x 5000 x 4 exceeds
			// Integer.MAX_VALUE.
			if(xDim <= 0 || yDim <= 0 || zDim <= 0 || zColumns <= 0 || yDim > MAX_HEIGHT
					|| (long) xDim * yDim * zDim * 4 > Integer.MAX_VALUE) {
				Log.e("Creation Share", "-ERROR- invalid creation dimensions");
				zis.close();
				return false;
			}
			// A column count wider than the creation is clamped to zDim.
			if(zColumns > zDim) zColumns = zDim;
			
			resetProgress(xDim*yDim*zDim);
			
			if(rot != 0) {
				// The facing is turned back by rot quarter steps: dirFacing 1 with rot 3 gives
				// (1+4-3)%4 = 2.
				int newDirFacing = (dirFacing+4-rot)%4;
				int newX = x, newZ = z;
				// Example: rot=1 with dirFacing 0 and xDim 5 moves the origin 4 blocks along +z,
				// and the facing becomes 3.
				if(rot == 1) {
					switch(dirFacing) {
					case 0:
						newZ += xDim - 1;
						break;
					case 1:
						newX -= xDim - 1;
						break;
					case 2:
						newZ -= xDim - 1;
						break;
					case 3:
						newX += xDim - 1;
						break;
					}
				} else if(rot == 2) {
					switch(dirFacing) {
					case 0:
						newX += xDim - 1;
						newZ += zDim - 1;
						break;
					case 1:
						newX -= zDim - 1;
						newZ += xDim - 1;
						break;
					case 2:
						newX -= xDim - 1;
						newZ -= zDim - 1;
						break;
					case 3:
						newX += zDim - 1;
						newZ -= xDim - 1;
						break;
					}
				} else if(rot == 3) {
					switch(dirFacing) {
					case 0:
						newX += zDim - 1;
						break;
					case 1:
						newZ += zDim - 1;
						break;
					case 2:
						newX -= zDim - 1;
						break;
					case 3:
						newZ -= zDim - 1;
						break;
					}
				}
				dirFacing = newDirFacing;
				x = newX;
				z = newZ;
			}
			
			// Odd facings swap axes: file rows then run along world z and file columns along world
			// x. Steps per facing: 0 is +x/+z, 1 is -x/+z, 2 is -x/-z, 3 is +x/-z.
			boolean invert = (dirFacing % 2 == 1);
			int xDir = 1, zDir = 1;
			if(dirFacing == 2 || dirFacing == 1)
				xDir = -1;
			if(dirFacing == 3 || dirFacing == 2)
				zDir = -1;
			
			int cx = (int) Math.floor(x/16.0);
			int cz = (int) Math.floor(z/16.0);
			
			// First world coordinate beyond the origin's chunk on each axis.
			int cxX = (cx + 1)*16;
			int czZ = (cz + 1)*16;
			int startX = x, startZ = z, endX, endZ;
			if(invert) {
				endX = startX + (zDim - 1) * xDir;
				endZ = startZ + (xDim - 1) * zDir;
			} else {
				endX = startX + (xDim - 1) * xDir;
				endZ = startZ + (zDim - 1) * zDir;
			}
			// startX..endX and startZ..endZ become the ascending world footprint, used below to
			// clear old block entities.
			if(startX > endX) {int tempX = startX; startX = endX; endX = tempX;}
			if(startZ > endZ) {int tempZ = startZ; startZ = endZ; endZ = tempZ;}
			
			// number of rows until the first chunk border is reached
			int xRowsStart;
			// Example: x=20 and xDir=1 give cxX=32 and 12 rows (20..31); with xDir=-1 it is
			// 1+16-12 = 5 rows (20 down to 16).
			if(invert) {
				if(zDir == 1) {
					xRowsStart = czZ - z;
				} else {
					xRowsStart = 1 + 16 - (czZ - z);
				}
			} else {
				if(xDir == 1) {
					xRowsStart = cxX - x;
				} else {
					xRowsStart = 1 + 16 - (cxX - x);
				}
			}
			
			Rotator rotator = new Rotator(Items.rotationBlocks);
			
			int trueX = 0, trueZ = 0;
			boolean chunkLoaded = false;
			int reads;
			int maxReads;
			int pastingX, pastingZ;
			
			// Cell data is read in blocks zColumns wide in z and up to 16 rows in x, with the
			// first row block cut at a chunk border. The blocks must therefore follow exactly the
			// sizing the file was written with.
			for( int zOff = 0; zOff < zDim; zOff+= zColumns ) {
				boolean xStart = true;
				int tempXRows;
				for( int xOff = 0; xOff < xDim; xOff+= tempXRows ) {
					int tempZColumns = zColumns;
					
					if(zDim - zOff < zColumns) {
						tempZColumns = zDim-zOff;
					}
					
					if(xDim - xOff < 16) {
						tempXRows = xDim-xOff;
					} else {
						tempXRows = 16;
					}
					
					// The first block of each column strip uses xRowsStart, capped at xDim, in
					// place of 16.
					if(xStart) {
						tempXRows = xRowsStart;
						xStart = false;
						if(tempXRows > xDim) tempXRows = xDim;
					}
					// One block holds tempXRows x tempZColumns x yDim cells of 4 bytes each: id,
					// damage, light and block light.
					temp = new byte[tempXRows * tempZColumns * yDim * 4];	
					reads = 0;
					maxReads = 1000;
					
					
					int numBytesTotal = 0;
					// A zip stream may return fewer bytes than asked, so reading repeats until the
					// block is full. End of stream leaves the rest zero. A zero-byte read after
					// more than 1000 reads for this block ends the import with false.
					while(true) {
						int numBytes = zis.read(temp, numBytesTotal, temp.length-numBytesTotal);
						if(numBytes == -1) {
							break;
						}
						reads++;
						numBytesTotal += numBytes;
						if(numBytesTotal == temp.length) {
							break;
						} else if(numBytes == 0) {
							if(reads > maxReads) {
								Log.e("Creation Share", "-ERROR- could not read from input stream");
								return false;
							}
						}
					}
					for( int z0 = 0; z0 < tempZColumns; z0++ ) {
						
						if(invert) {
							trueX = x;
							trueX += (zOff+z0) * xDir;
						} else {
							trueZ = z;
							trueZ += (zOff+z0) * zDir;
						}
						
						for( int x0 = 0; x0 < tempXRows; x0++ ) {
							if(invert) {
								trueZ = z;
								trueZ += (xOff+x0) * zDir;
							} else {
								trueX = x;
								trueX += (xOff+x0) * xDir;
							}
							// save=true stores the previous chunk whenever the walk crosses a
							// chunk border. When the load fails, this column's bytes are passed
							// over without being written.
							chunkLoaded = loadChunkFor(trueX, trueZ, true);
							// Offset of this column's first cell: x0=1 and z0=2 in a block with 3
							// z columns and yDim 10 start at 1*3*10*4 + 2*10*4 = 200.
							int index = x0*tempZColumns*yDim*4+z0*yDim*4;
							
							pastingX = trueX%16; if(pastingX < 0) pastingX += 16;
							pastingX += chunkX * 16;
							pastingZ = trueZ%16; if(pastingZ < 0) pastingZ += 16;
							pastingZ += chunkZ * 16;
							
							// Rows at y 128 and above are dropped. The index is recomputed for
							// each column, so dropping them does not shift later columns.
							for( int trueY = y; trueY < y + yDim && trueY < 128; trueY++ ) {
								if(chunkLoaded) {
									byte newData;
									// The rotator turns the damage for the final facing, using the
									// block id to decide how.
									newData = rotator.getRotatedData(temp[index], temp[index+1], dirFacing);
									// trueX%16 may be negative; the setters add 16.
									setIdInChunk(trueX%16, trueY, trueZ%16, temp[index]);
									setDamageInChunk(trueX%16, trueY, trueZ%16, newData);
									setLightInChunk(trueX%16, trueY, trueZ%16, temp[index+2]);
									setBlockLightInChunk(trueX%16, trueY, trueZ%16, temp[index+3]);
								}
								index+=4;
								incrementProgress();
							}
						}
					}
				}
			}
			
			// Stores the last chunk written; earlier ones were saved on each chunk switch.
			// chunkLoaded reflects only the last cell's load.
			if( chunkLoaded ) saveChunk();
			
			zis.closeEntry();
			
			// Removes existing block entities inside the pasted footprint chunk by chunk, saving
			// each container when moving on and the last one below.
			int cxStart = (int) Math.floor(startX/16.0);
			int cxEnd = (int) Math.floor(endX/16.0);
			int czStart = (int) Math.floor(startZ/16.0);
			int czEnd = (int) Math.floor(endZ/16.0);
			for( int cx1 = cxStart; cx1 <= cxEnd; cx1++ ) {
				for( int cz1 = czStart; cz1 <= czEnd; cz1++ ) {
					chunkLoaded = loadBlockEntities(cx1, cz1, true);
					if( chunkLoaded ) {
						blockEntityContainer.removeInRange(startX, y, startZ, endX, y+yDim-1, endZ);
					}
				}
			}
			
			if( chunkLoaded ) saveBlockEntities();
			
			if(zis.getNextEntry()!=null) {
				
				LittleEndianDataInputStream dis = new LittleEndianDataInputStream(zis);
				while( true ) {
					// Containers are read one after another until one comes back empty. Each is
					// sorted, turned and moved to the paste position, and its entities are added
					// to the container of the chunk they now fall in.
					BlockEntityContainer container = new BlockEntityContainer(dis, 256);
					if( container.getCount() > 0 ) {
						container.sort();
						container.rotateAndMove(x, y, z, dirFacing);
						ArrayList<BlockEntity> blockEntities = container.getArrayList();
						for( int i=0; i < blockEntities.size(); i++ ) {
							BlockEntity b = blockEntities.get(i);
							int cx1 = (int) Math.floor( b.getX()/16.0 );
							int cz1 = (int) Math.floor( b.getZ()/16.0 );
							// Entities with y outside 0..128 are dropped.
							if( b.getY() < 0 || b.getY() > 128 ) continue;
							
							chunkLoaded = loadBlockEntities(cx1, cz1, true);
							if( chunkLoaded ) {
								blockEntityContainer.add(b);
							}
						}
					} else {
						break;
					}
				}
				// Stores the last container touched; earlier ones were saved on each switch.
				if( chunkLoaded ) saveBlockEntities();
			}
			zis.close();
		} catch (IOException e) {
			Log.e("leveldbLib", "Error = " + e.getMessage());
			return false;
		}
		return true;
	}
	
	/**
	 * Exports the selection as a zip with a "creation" entry (header, then cell data) and a
	 * "blockEntities" entry. Whole 16 by 16 chunk areas are written even where the selection
	 * covers only part of them. xOffset is the selection's start inside its first chunk and
	 * xPadding is 15 minus that, so x0=5 gives 5 and 10.
	 */
	public boolean copyToFile(int x0, int y0, int z0, int x1, int y1, int z1, File file) {
		if(x0 > x1) {
			int temp = x0;
			x0 = x1;
			x1 = temp;
		}
		if(y0 > y1) {
			int temp = y0;
			y0 = y1;
			y1 = temp;
		}
		if(z0 > z1) {
			int temp = z0;
			z0 = z1;
			z1 = temp;
		}
		int width = x1-x0+1;
		int height = y1-y0+1;
		int depth = z1-z0+1;
		int cx0 = (int) Math.floor(x0/16.0);
		int cx1 = (int) Math.floor(x1/16.0);
		int cz0 = (int) Math.floor(z0/16.0);
		int cz1 = (int) Math.floor(z1/16.0);
		// The progress total counts whole chunks: two chunks along x, one along z and height 10
		// give 2*16*10*1*16 = 5120.
		resetProgress((cx1-cx0+1) * 16 * height * (cz1-cz0+1) * 16);
		
		// An existing file is deleted first; if that fails, false is returned before anything is
		// written.
		if(file.exists() && !file.delete()) return false;
		// The file is closed even when a write fails.
		try (FileOutputStream out = new FileOutputStream(file);
				ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(out))) {
		    ZipEntry ze = new ZipEntry("creation");
		    zos.putNextEntry(ze);
		    // Header layout, all ints big-endian: version, 32 zero bytes, width, height, depth,
		    // xOffset, zOffset, xChunks, zChunks, xPadding, zPadding.
		    zos.write(intToBytes(CREATION_SHARE_VERSION));
		    zos.write(new byte[32]); // 32 reserved bytes
		    zos.write(intToBytes(width));
		    zos.write(intToBytes(height));
		    zos.write(intToBytes(depth));
		    int xOffset = x0-cx0*16;
		    zos.write(intToBytes(xOffset));
		    int zOffset = z0-cz0*16;
		    zos.write(intToBytes(zOffset));
		    int xChunks = cx1-cx0+1;
		    zos.write(intToBytes(xChunks));
		    int zChunks = cz1-cz0+1;
		    zos.write(intToBytes(zChunks));
		    int xPadding = 15 - xOffset;
		    zos.write(intToBytes(xPadding));
		    int zPadding = 15 - zOffset;
		    zos.write(intToBytes(zPadding));
		    zos.flush();
		    
		    byte[] tempData;
		    int i;
		    boolean chunkLoaded;
		    // Chunks are written with cx in the outer loop and cz inside. Within a chunk the order
		    // is x, then z, then y from y0 to y1, 4 bytes per cell, so each chunk is height*1024
		    // bytes.
		    for( int cx = cx0; cx <= cx1; cx++ ) {
		    	for( int cz = cz0; cz <= cz1; cz++ ) {
		    		chunkLoaded = loadChunk(cx, cz);
		    		tempData = new byte[height*4*16*16];
		    		i = 0;
		    		for( int x = cx*16; x < (cx + 1)*16; x++ ) {
		    			for( int z = cz*16; z < (cz + 1)*16; z++ ) {
		    				for( int y = y0; y <= y1; y++ ) {
		    					if(chunkLoaded) {
		    						tempData[i+0] = getIdFromChunk(x % 16, y, z % 16);
		    						tempData[i+1] = getDamageFromChunk(x % 16, y, z % 16);
		    						tempData[i+2] = getLightFromChunk(x % 16, y, z % 16);
		    						tempData[i+3] = getBlockLightFromChunk(x % 16, y, z % 16);
		    					} else {
		    						tempData[i+0] = 0;
		    						tempData[i+1] = 0;
		    						tempData[i+2] = 15;
		    						tempData[i+3] = 0;
		    					}
		    					incrementProgress();
		    					i+=4;
		    				}
		    			}
		    		}
		    		zos.write(tempData);
		    		zos.flush();
		    	}
		    }
		    zos.closeEntry();
		    ze = new ZipEntry("blockEntities");
		    zos.putNextEntry(ze);
		    // Block entities are written little-endian, the order that pasteFromFile reads back.
		    LittleEndianDataOutputStream dos = new LittleEndianDataOutputStream(zos);
		    for( int cx = cx0; cx <= cx1; cx++ ) {
		    	for( int cz = cz0; cz <= cz1; cz++ ) {
		    		if( loadBlockEntities(cx, cz, false) ) {
		    			// Positions are shifted to be relative to the selection's minimum corner
		    			// for writing and shifted back afterwards. The cached container is never
		    			// written back, because it was loaded with save=false.
		    			blockEntityContainer.moveAll(-x0, -y0, -z0);
		    			blockEntityContainer.saveToDataOutputStream(dos);
		    			blockEntityContainer.moveAll(x0, y0, z0);
		    		}
		    	}
		    }
		    zos.closeEntry();
	        zos.close();
		} catch (IOException e) {
			Log.e("leveldbLib", "Error = " + e.getMessage());
			return false;
		}
		return true;
	}
	
	/**
	 * Big-endian, the ByteBuffer default: 1 becomes 00 00 00 01. Database keys use little-endian
	 * instead.
	 */
	private byte[] intToBytes( final int i ) {
		ByteBuffer bb = ByteBuffer.allocate(4); 
		bb.putInt(i); 
		return bb.array();
	}

	/**
	 * Reads the first four bytes big-endian, the inverse of intToBytes.
	 */
	private int bytesToInt(byte[] bytes) {
		ByteBuffer bb = ByteBuffer.wrap(bytes);
		return bb.getInt();
	}
	
	/**
	 * Zips a file or a whole directory tree into toLocation. A directory's entries are named
	 * relative to its parent, so they start with the directory's own name. A single file gets one
	 * entry named by its last path component. Any exception returns false.
	 */
	public boolean zipFileAtPath(String sourcePath, String toLocation) {
		final int BUFFER = 2048;
		File sourceFile = new File(sourcePath); 
		
		// The file written is closed even when zipping fails.
		try (FileOutputStream dest = new FileOutputStream(toLocation)) {
			BufferedInputStream origin = null;
			ZipOutputStream out = new ZipOutputStream(new 
					BufferedOutputStream(dest));
			if (sourceFile.isDirectory()) {
				// Example: for /a/b/world the prefix /a/b (length 4) is cut, which gives entries
				// such as /world/db/x.
				zipSubFolder(out, sourceFile, sourceFile.getParent().length());
			} else {
				byte data[] = new byte[BUFFER];
				FileInputStream fi = new FileInputStream(sourcePath);
				origin = new BufferedInputStream(fi, BUFFER);
	
				ZipEntry entry = new ZipEntry(getLastPathComponent(sourcePath));
				out.putNextEntry(entry);
				int count;
				
				// Copies in pieces of up to BUFFER bytes until read returns -1.
				while ((count = origin.read(data, 0, BUFFER)) != -1) {
					out.write(data, 0, count);
				}
				origin.close();
			}
			out.close(); 
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
		return true;
	}
	
	/**
	 * Recurses into subdirectories and adds one entry for each file; empty directories add no
	 * entry.
	 */
	private void zipSubFolder(ZipOutputStream out, File folder, int basePathLength) throws IOException {
		
		final int BUFFER = 2048;
		
		File[] fileList = folder.listFiles();
		BufferedInputStream origin = null;
		for (File file : fileList) {
			if (file.isDirectory()) {
				zipSubFolder(out, file, basePathLength);
			} else {
				String unmodifiedFilePath = file.getPath();
				String relativePath = unmodifiedFilePath.substring(basePathLength);
				FileInputStream fi = new FileInputStream(unmodifiedFilePath);
				origin = new BufferedInputStream(fi, BUFFER);
				ZipEntry entry = new ZipEntry(relativePath);
				out.putNextEntry(entry);
				int count;
				byte data[] = new byte[BUFFER];
				while ((count = origin.read(data, 0, BUFFER)) != -1) {
					out.write(data, 0, count);
				}
				origin.close();
			}
		}
	}

	/**
	 * Splits on '/' and returns the last piece. split drops trailing empty pieces, so "a/b/" gives
	 * "b", and a path with no slash is returned whole.
	 */
	public String getLastPathComponent(String filePath) {
		String[] segments = filePath.split("/");
		return segments[segments.length - 1];
	}

	/**
	 * Fetches the template on every call and keeps the last one in emptyChunk.
	 */
	private byte[] getEmptyChunk() {
		emptyChunk = EmptyChunk.getBytes();
		return emptyChunk;
	}
	
	/**
	 * Returns data
	 */
	public byte[][][][] copy(int x0, int y0, int z0, int x1, int y1, int z1) {
		return getData(x0, y0, z0, x1, y1, z1);
	}
	
	/**
	 * Pastes data (clipboard)
	 * @return true if successful
	 */
	public boolean paste(int x0, int y0, int z0, int x1, int y1, int z1, byte[][][][] clipboard) {
		if(!getStatus()) return false;
		if(x0 > x1) {
			int temp = x0;
			x0 = x1;
			x1 = temp;
		}
		if(y0 > y1) {
			int temp = y0;
			y0 = y1;
			y1 = temp;
		}
		if(z0 > z1) {
			int temp = z0;
			z0 = z1;
			z1 = temp;
		}
		resetProgress((x1-x0+1) * (y1-y0+1) * (z1-z0+1) );
		
		int cx0 = (int) Math.floor(x0/16.0);
		int cx1 = (int) Math.floor(x1/16.0);
		int cz0 = (int) Math.floor(z0/16.0);
		int cz1 = (int) Math.floor(z1/16.0);
		for( int cx = cx0; cx <= cx1; cx++ ) {
			for( int cz = cz0; cz <= cz1; cz++ ) {
				if( loadChunk(cx, cz) ) {
					for( int x = cx*16; x < (cx + 1)*16; x++ ) {
						if( x < x0 || x > x1 ) continue;
						for( int z = cz*16; z < (cz + 1)*16; z++ ) {
							if( z < z0 || z > z1 ) continue;
									for( int y = y0; y <= y1; y++ ) {
										setIdInChunk(x % 16, y, z % 16, clipboard[x-x0][y-y0][z-z0][0]);
										setDamageInChunk(x % 16, y, z % 16, clipboard[x-x0][y-y0][z-z0][1]);
										setLightInChunk(x % 16, y, z % 16, clipboard[x-x0][y-y0][z-z0][2]);
										incrementProgress();
									}
						}
					}
					// Each chunk is stored before the loop loads the next one.
					saveChunk();
				}
					

			}
		}
		
		
		return true;
	}
	
	/**
	 * Returns an array of ids and datas for the specified square:
	 * <br> -- result[x][y][z][0] gives the block id at the offset x, y, z from the min values
	 * <br> -- result[x][y][z][1] gives the block data at the offset x, y, z from the min values
	 * <br> -- result[x][y][z][2] gives the block light at the offset x, y, z from the min values
	 */
	private byte[][][][] getData(int x0, int y0, int z0, int x1, int y1, int z1) {
		if(x0 > x1) {
			int temp = x0;
			x0 = x1;
			x1 = temp;
		}
		if(y0 > y1) {
			int temp = y0;
			y0 = y1;
			y1 = temp;
		}
		if(z0 > z1) {
			int temp = z0;
			z0 = z1;
			z1 = temp;
		}
		
		int[] dims = new int[4];
		dims[0] = x1-x0+1;
		dims[1] = y1-y0+1;
		dims[2] = z1-z0+1;
		dims[3] = 3;
		
		byte[][][][] data = new byte[dims[0]][dims[1]][dims[2]][dims[3]];
		
		int cx0 = (int) Math.floor(x0/16.0);
		int cx1 = (int) Math.floor(x1/16.0);
		int cz0 = (int) Math.floor(z0/16.0);
		int cz1 = (int) Math.floor(z1/16.0);
		
		for( int cx = cx0; cx <= cx1; cx++ ) {
			for( int cz = cz0; cz <= cz1; cz++ ) {
				if( loadChunk(cx, cz) ) {
					for( int x = cx*16; x < (cx + 1)*16; x++ ) {
						if( x < x0 || x > x1 ) continue;
							for( int z = cz*16; z < (cz + 1)*16; z++ ) {
								if( z < z0 || z > z1 ) continue;
										for( int y = y0; y <= y1; y++ ) {
											data[x-x0][y-y0][z-z0][0] = getIdFromChunk(x % 16, y, z % 16);
											data[x-x0][y-y0][z-z0][1] = getDamageFromChunk(x % 16, y, z % 16);
											data[x-x0][y-y0][z-z0][2] = getLightFromChunk(x % 16, y, z % 16);
										}
							}
					}
				}
			}
		}
		return data;
	}
	
	/**
	 * Refreshes the per-column height bytes, stores the chunk under its key and adds a version
	 * record if the chunk has none. Returns false when no chunk is held or the database is closed.
	 */
	private boolean saveChunk() {
		if( !db.getStatus() ) return false;
		if( chunk.length == 0 ) return false;
		
		Log.d("LEVELDBLIB", "Saving chunk (" + chunkX + ", " + chunkZ + ");");
		
		updateChunkMinLight();

		db.put(getChunkKey(chunkX, chunkZ), chunk);
		// Runs after every chunk write, but writes only when the record is missing.
		saveChunkVersion(chunkX, chunkZ);
		return true;
	}
	
	/**
	 * Does not save the held chunk when it switches to another one.
	 */
	public boolean loadChunkFor(int x, int z) {
		return loadChunkFor(x, z, false);
	}
	
	public boolean loadChunkFor(int x, int z, boolean save) {
		int cx = (int) Math.floor(x/16.0);
		int cz = (int) Math.floor(z/16.0);
		return loadChunk(cx, cz, save);
	}
	
	/**
	 * Chunk2 counterpart of loadChunkFor; chunk2 is never saved on a switch.
	 */
	public boolean loadChunk2For(int x, int z) {
		int cx = (int) Math.floor(x/16.0);
		int cz = (int) Math.floor(z/16.0);
		return loadChunk2(cx, cz);
	}

	/**
	 * Stores the generator value as a one-byte record when the database returns an empty value for
	 * the key and the generator is known; an existing record is kept.
	 */
	private void saveChunkVersion(int cx, int cz) {
		byte[] chunkVersion = db.get(getChunkVersionKey(cx, cz));
		int version = generator;

		if(chunkVersion.length == 0 && version >= 0)
			db.put(getChunkVersionKey(cx, cz), new byte[]{(byte)version});
	}
	
	/**
	 * Stores the cached container under the key of the chunk it was loaded for; does nothing when
	 * no container is held.
	 */
	private boolean saveBlockEntities() {
		if( !db.getStatus() ) return false;
		if( blockEntityContainer != null ) {
			Log.d("LEVELDBLIB", "Saving blockEntities (" + blockEntitiesX + ", " + blockEntitiesZ + ");");
			db.put(getBlockEntitiesKey(blockEntitiesX, blockEntitiesZ), blockEntityContainer.saveToBytes());
			return true;
		}
		return false;
	}
	
	/**
	 * Keeps one chunk's container cached. When another chunk is requested, the current one is
	 * saved first if save is set, and a missing record yields a new empty container.
	 */
	private boolean loadBlockEntities(int x, int z, boolean save) {
		if( blockEntityContainer == null || blockEntitiesX != x || blockEntitiesZ != z ) {
			if(save)
				saveBlockEntities();
			blockEntitiesX = 0;
			blockEntitiesZ = 0;
			if( !db.getStatus() ) return false;
			byte[] blockEntitiesBytes = db.get(getBlockEntitiesKey(x, z));
			if( blockEntitiesBytes.length == 0 ) {
				blockEntitiesX = x;
				blockEntitiesZ = z;
				Log.d("LEVELDBLIB","Creating new block entity container");
				blockEntityContainer = new BlockEntityContainer();
			} else if( blockEntitiesBytes.length > 0 ) {
				blockEntitiesX = x;
				blockEntitiesZ = z;
				Log.d("LEVELDBLIB", new String(blockEntitiesBytes));
				blockEntityContainer = new BlockEntityContainer(
						blockEntitiesBytes);
			} else {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Returns true at once when the requested chunk is already held. Otherwise it saves the held
	 * chunk if asked, clears the cache and reads the chunk. On failure no chunk is held and
	 * chunkX/chunkZ are 0.
	 */
	private boolean loadChunk(int x, int z, boolean save) {
		// IF CHUNK ISN'T ALREADY LOADED
		if( !((chunk.length != 0) & (chunkX == x) & (chunkZ == z)) ) {
			if(save)
				saveChunk();
			// Clearing first means a failed read leaves no chunk held, rather than the previous
			// one.
			this.chunk = new byte[0];
			this.chunkX = 0;
			this.chunkZ = 0;
			if( !db.getStatus() ) return false;
			byte[] chunkData = db.get(getChunkKey(x, z));
			
			// Only in flat worlds, and only while create_chunk_if_necessary is set, is a missing
			// chunk replaced by the empty template instead of failing.
			if(chunkData.length == 0 && create_chunk_if_necessary && generator == GENERATOR_FLAT) {
				chunkData = getEmptyChunk();
			}
			
			if (chunkData.length > 0) {
				this.chunk = chunkData;
				this.chunkX = x;
				this.chunkZ = z;
			} else {
				return false;
			}
		}
		return true;
	}

	private boolean loadChunk(int x, int z) {
		return loadChunk(x, z, false);
	}

	/**
	 * Same as saveChunk but for chunk2, and it writes no version record.
	 */
	private boolean saveChunk2() {
		if( !db.getStatus() ) return false;
		if( chunk2.length == 0 ) return false;
		
		Log.d("EDIT_MAP", "Saving chunk2 (" + chunk2X + ", " + chunk2Z + ");");
		
		updateChunk2MinLight();

		db.put(getChunkKey(chunk2X, chunk2Z), chunk2);
		return true;
	}
	
	/**
	 * Like loadChunk, but it never saves what chunk2 held before.
	 */
	private boolean loadChunk2(int x, int z) {
		Log.d("EDIT_MAP", "Loading chunk2 (" + x + ", " + z + ");");
		// IF CHUNK ISN'T ALREADY LOADED
		if( !((chunk2.length != 0) & (chunk2X == x) & (chunk2Z == z)) ) {
			this.chunk2 = new byte[0];
			this.chunk2X = 0;
			this.chunk2Z = 0;
			if ( !db.getStatus() ) {
				return false;
			}
			byte[] chunkData = db.get(getChunkKey(x, z));
			
			if(chunkData.length == 0 && create_chunk_if_necessary && generator == GENERATOR_FLAT) {
				chunkData = getEmptyChunk();
			}
			
			if (chunkData.length > 0) {
				this.chunk2 = chunkData;
				this.chunk2X = x;
				this.chunk2Z = z;
			} else {
				return false;
			}
		}
		return true;
	}
	
	
	/**
	 * Two uppercase hex digits per byte: {0x0F, 0xA0} gives "0FA0".
	 */
	public static String bytesToHex(byte[] bytes) {
	    char[] hexChars = new char[bytes.length * 2];
	    for ( int j = 0; j < bytes.length; j++ ) {
	        int v = bytes[j] & 0xFF;
	        hexChars[j * 2] = hexArray[v >>> 4];
	        hexChars[j * 2 + 1] = hexArray[v & 0x0F];
	    }
	    return new String(hexChars);
	}
	
	/**
	 * The key is x and then z, each as 4 little-endian bytes, followed by one tag byte. x=1, z=-1
	 * give 01 00 00 00 FF FF FF FF and then the tag. The three key builders differ only in that
	 * last byte.
	 */
	private byte[] getChunkKey(int x, int z) {
		byte[] key = new byte[9];
		key[0] = (byte) (x & 0xFF);
		key[1] = (byte) ((x >> 8) & 0xFF);
		key[2] = (byte) ((x >> 16) & 0xFF);
		key[3] = (byte) ((x >> 24) & 0xFF);
		key[4] = (byte) (z & 0xFF);
		key[5] = (byte) ((z >> 8) & 0xFF);
		key[6] = (byte) ((z >> 16) & 0xFF);
		key[7] = (byte) ((z >> 24) & 0xFF);
		key[8] = (byte) 48;
		return key;
	}
	
	/**
	 * Same coordinate prefix as getChunkKey with its own tag byte; the cached block entity
	 * container is stored under this key.
	 */
	private byte[] getBlockEntitiesKey(int x, int z) {
		byte[] key = new byte[9];
		key[0] = (byte) (x & 0xFF);
		key[1] = (byte) ((x >> 8) & 0xFF);
		key[2] = (byte) ((x >> 16) & 0xFF);
		key[3] = (byte) ((x >> 24) & 0xFF);
		key[4] = (byte) (z & 0xFF);
		key[5] = (byte) ((z >> 8) & 0xFF);
		key[6] = (byte) ((z >> 16) & 0xFF);
		key[7] = (byte) ((z >> 24) & 0xFF);
		key[8] = (byte) 49;
		return key;
	}

	/**
	 * Same coordinate prefix with the tag byte used for the one-byte version record.
	 */
	private byte[] getChunkVersionKey(int x, int z) {
		byte[] key = new byte[9];
		key[0] = (byte) (x & 0xFF);
		key[1] = (byte) ((x >> 8) & 0xFF);
		key[2] = (byte) ((x >> 16) & 0xFF);
		key[3] = (byte) ((x >> 24) & 0xFF);
		key[4] = (byte) (z & 0xFF);
		key[5] = (byte) ((z >> 8) & 0xFF);
		key[6] = (byte) ((z >> 16) & 0xFF);
		key[7] = (byte) ((z >> 24) & 0xFF);
		key[8] = (byte) 118;
		return key;
	}

	/**
	 * For each of the 256 columns, stores at 81920 + z*16 + x the height just above the topmost
	 * non-zero id, or 0 for a column of air; a top block at y=63 stores 64. These bytes are
	 * indexed z first, while the block arrays are indexed x first.
	 */
	private void updateChunkMinLight() {
		if( chunk == null || chunk.length == 0 ) return;
		int x, y, z, p;
		boolean setMinLight;
		for( z = 0; z < 16; z++ ) {
			for( x = 0; x < 16; x++ ) {
				p = 81920+z*16+x;
				setMinLight = false;
				for( y = 127; y >= 0; y-- ) {
					if( getIdFromChunk(x, y, z) != 0 ) {
						chunk[p] = (byte) (y+1);
						setMinLight = true;
						break;
					}
				}
				if( !setMinLight ) {
					chunk[p] = 0;
				}
			}
		}
	}
	
	/**
	 * Same height refresh, applied to chunk2.
	 */
	private void updateChunk2MinLight() {
		if( chunk2 == null || chunk2.length == 0 ) return;
		int x, y, z, p;
		boolean setMinLight;
		for( z = 0; z < 16; z++ ) {
			for( x = 0; x < 16; x++ ) {
				p = 81920+z*16+x;
				setMinLight = false;
				for( y = 127; y >= 0; y-- ) {
					if( getIdFromChunk2(x, y, z) != 0 ) {
						chunk2[p] = (byte) (y+1);
						setMinLight = true;
						break;
					}
				}
				if( !setMinLight ) {
					chunk2[p] = 0;
				}
			}
		}
	}

	// The following accessors take world coordinates and load the containing chunk if needed
	private void setId(int x, int y, int z, byte id) {
		// The setters compare coordinates only (the getters also load when no chunk is held), and
		// switching chunks here does not save the chunk held before.
		int cx = (int) Math.floor(x/16.0);
		int cz = (int) Math.floor(z/16.0);
		if(chunkX != cx || chunkZ != cz)
			loadChunk(cx, cz);
		// x%16 may be negative; setIdInChunk adds 16.
		setIdInChunk(x % 16, y, z % 16, id);
	}
	
	private void setDamage(int x, int y, int z, byte damage) {
		int cx = (int) Math.floor(x/16.0);
		int cz = (int) Math.floor(z/16.0);
		if(chunkX != cx || chunkZ != cz)
			loadChunk(cx, cz);
		setDamageInChunk(x % 16, y, z % 16, damage);
	}
	
	private void setLight(int x, int y, int z, byte light) {
		int cx = (int) Math.floor(x/16.0);
		int cz = (int) Math.floor(z/16.0);
		if(chunkX != cx || chunkZ != cz)
			loadChunk(cx, cz);
		setLightInChunk(x % 16, y, z % 16, light);
	}
	
	private void setBlockLight(int x, int y, int z, byte blockLight) {
		int cx = (int) Math.floor(x/16.0);
		int cz = (int) Math.floor(z/16.0);
		if(chunkX != cx || chunkZ != cz)
			loadChunk(cx, cz);
		setBlockLightInChunk(x % 16, y, z % 16, blockLight);
	}
	
	/**
	 * The chunk2 setters change chunk2 only in memory; nothing here stores it.
	 */
	private void setIdChunk2(int x, int y, int z, byte id) {
		int cx = (int) Math.floor(x/16.0);
		int cz = (int) Math.floor(z/16.0);
		if(chunk2X != cx || chunk2Z != cz)
			loadChunk2(cx, cz);
		setIdInChunk2(x % 16, y, z % 16, id);
	}
	
	private void setDamageChunk2(int x, int y, int z, byte damage) {
		int cx = (int) Math.floor(x/16.0);
		int cz = (int) Math.floor(z/16.0);
		if(chunk2X != cx || chunk2Z != cz)
			loadChunk2(cx, cz);
		setDamageInChunk2(x % 16, y, z % 16, damage);
	}
	
	private void setLightChunk2(int x, int y, int z, byte light) {
		int cx = (int) Math.floor(x/16.0);
		int cz = (int) Math.floor(z/16.0);
		if(chunk2X != cx || chunk2Z != cz)
			loadChunk2(cx, cz);
		setLightInChunk2(x % 16, y, z % 16, light);
	}
	
	private void setBlockLightChunk2(int x, int y, int z, byte blockLight) {
		int cx = (int) Math.floor(x/16.0);
		int cz = (int) Math.floor(z/16.0);
		if(chunk2X != cx || chunk2Z != cz)
			loadChunk2(cx, cz);
		setBlockLightInChunk2(x % 16, y, z % 16, blockLight);
	}
	
	/**
	 * Reloads when no chunk is held or when the coordinates differ, so the first read after
	 * construction loads the chunk.
	 */
	private byte getId(int x, int y, int z) {
		int cx = (int) Math.floor(x/16.0);
		int cz = (int) Math.floor(z/16.0);
		if(chunk.length == 0 || chunkX != cx || chunkZ != cz)
			loadChunk(cx, cz);
		return getIdFromChunk(x % 16, y, z % 16);
	}
	
	private byte getDamage(int x, int y, int z) {
		int cx = (int) Math.floor(x/16.0);
		int cz = (int) Math.floor(z/16.0);
		if(chunk.length == 0 || chunkX != cx || chunkZ != cz)
			loadChunk(cx, cz);
		return getDamageFromChunk(x % 16, y, z % 16);
	}
	
	private byte getLight(int x, int y, int z) {
		int cx = (int) Math.floor(x/16.0);
		int cz = (int) Math.floor(z/16.0);
		if(chunk.length == 0 || chunkX != cx || chunkZ != cz)
			loadChunk(cx, cz);
		return getLightFromChunk(x % 16, y, z % 16);
	}
	
	/**
	 * Unlike the other world getters, this one reloads only when the coordinates differ.
	 */
	private byte getBlockLight(int x, int y, int z) {
		int cx = (int) Math.floor(x/16.0);
		int cz = (int) Math.floor(z/16.0);
		if(chunkX != cx || chunkZ != cz)
			loadChunk(cx, cz);
		return getBlockLightFromChunk(x % 16, y, z % 16);
	}
	
	/**
	 * Reads go through chunk2 and do not disturb the held chunk.
	 */
	private byte getIdChunk2(int x, int y, int z) {
		int cx = (int) Math.floor(x/16.0);
		int cz = (int) Math.floor(z/16.0);
		if(chunk2X != cx || chunk2Z != cz)
			loadChunk2(cx, cz);
		return getIdFromChunk2(x % 16, y, z % 16);
	}
	
	private byte getDamageChunk2(int x, int y, int z) {
		int cx = (int) Math.floor(x/16.0);
		int cz = (int) Math.floor(z/16.0);
		if(chunk2X != cx || chunk2Z != cz)
			loadChunk2(cx, cz);
		return getDamageFromChunk2(x % 16, y, z % 16);
	}
	
	private byte getLightChunk2(int x, int y, int z) {
		int cx = (int) Math.floor(x/16.0);
		int cz = (int) Math.floor(z/16.0);
		if(chunk2X != cx || chunk2Z != cz)
			loadChunk2(cx, cz);
		return getLightFromChunk2(x % 16, y, z % 16);
	}
	
	private byte getBlockLightChunk2(int x, int y, int z) {
		int cx = (int) Math.floor(x/16.0);
		int cz = (int) Math.floor(z/16.0);
		if(chunk2X != cx || chunk2Z != cz)
			loadChunk2(cx, cz);
		return getBlockLightFromChunk2(x % 16, y, z % 16);
	}
	
	/**
	 * chunk2 uses the same layout as chunk.
	 */
	private byte getIdFromChunk2(int x, int y, int z) {
		if (x < 0)
			x += 16;
		if (z < 0)
			z += 16;
		return chunk2[(x * 16 + z) * 128 + y];
	}
	
	private byte getDamageFromChunk2(int x, final int y, int z) {
		if (x < 0)
			x += 16;
		if (z < 0)
			z += 16;
		final int y_ = y / 2;
		byte damage = chunk2[(x * 16 + z) * 64 + y_ + 32768];
		if (y % 2 == 0)
			return (byte) (damage & 15);
		else
			return (byte) ((damage >> 4) & 15);
	}
	
	private byte getLightFromChunk2(int x, final int y, int z) {
		if (x < 0)
			x += 16;
		if (z < 0)
			z += 16;
		final int y_ = y / 2;
		byte light = chunk2[(x * 16 + z) * 64 + y_ + 32768 + 16384];
		if (y % 2 == 0)
			return (byte) (light & 15);
		else
			return (byte) ((light >> 4) & 15);
	}
	
	private byte getBlockLightFromChunk2(int x, final int y, int z) {
		if (x < 0)
			x += 16;
		if (z < 0)
			z += 16;
		final int y_ = y / 2;
		byte blockLight = chunk2[(x * 16 + z) * 64 + y_ + 32768 + 32768];
		if (y % 2 == 0)
			return (byte) (blockLight & 15);
		else
			return (byte) ((blockLight >> 4) & 15);
	}
	
	private void setIdInChunk2(final int x_, final int y, final int z_,
			final byte id) {
		int x = x_;
		int z = z_;
		if (x < 0)
			x += 16;
		if (z < 0)
			z += 16;
		chunk2[(x * 16 + z) * 128 + y] = id;
	}
	
	private void setDamageInChunk2(int x, final int y, int z, final byte damage) {
		if (x < 0)
			x += 16;
		if (z < 0)
			z += 16;
		final int y_ = y / 2;
		final byte before = chunk2[(x * 16 + z) * 64 + y_ + 32768];
		if (y % 2 == 0) {
			chunk2[(x * 16 + z) * 64 + y_ + 32768] = (byte) ((before & 240) | (damage & 15));
		} else {
			chunk2[(x * 16 + z) * 64 + y_ + 32768] = (byte) ((before & 15) | ((damage << 4) & 240));
		}
	}
	
	private void setLightInChunk2(int x, final int y, int z, final byte light) {
		if (x < 0)
			x += 16;
		if (z < 0)
			z += 16;
		final int y_ = y / 2;
		final byte before = chunk2[(x * 16 + z) * 64 + y_ + 32768 + 16384];
		if (y % 2 == 0) {
			chunk2[(x * 16 + z) * 64 + y_ + 32768 + 16384] = (byte) ((before & 240) | (light & 15));
		} else {
			chunk2[(x * 16 + z) * 64 + y_ + 32768 + 16384] = (byte) ((before & 15) | ((light << 4) & 240));
		}
	}
	
	private void setBlockLightInChunk2(int x, final int y, int z, final byte blockLight) {
		if (x < 0)
			x += 16;
		if (z < 0)
			z += 16;
		final int y_ = y / 2;
		final byte before = chunk2[(x * 16 + z) * 64 + y_ + 32768 + 32768];
		if (y % 2 == 0) {
			chunk2[(x * 16 + z) * 64 + y_ + 32768 + 32768] = (byte) ((before & 240) | (blockLight & 15));
		} else {
			chunk2[(x * 16 + z) * 64 + y_ + 32768 + 32768] = (byte) ((before & 15) | ((blockLight << 4) & 240));
		}
	}
	
	/**
	 * Ids fill the first 32768 bytes, 128 per column, with columns ordered x then z: x=1, z=2, y=3
	 * is at (16+2)*128+3 = 2307. Local x and z in -16..15 are accepted; negative values from % are
	 * shifted up by 16.
	 */
	private byte getIdFromChunk(final int x_, final int y, final int z_) {
		int x = x_;
		int z = z_;
		if (x < 0)
			x += 16;
		if (z < 0)
			z += 16;
		return chunk[(x * 16 + z) * 128 + y];
	}
	
	/**
	 * Damage nibbles start at 32768, 64 bytes per column; even y uses the low nibble and odd y the
	 * high one. x=0, z=0, y=5 is the high nibble of byte 32770.
	 */
	private byte getDamageFromChunk(int x, final int y, int z) {
		if (x < 0)
			x += 16;
		if (z < 0)
			z += 16;
		final int y_ = y / 2;
		byte damage = chunk[(x * 16 + z) * 64 + y_ + 32768];
		if (y % 2 == 0)
			return (byte) (damage & 15);
		else
			return (byte) ((damage >> 4) & 15);
	}

	/**
	 * Light nibbles use the same packing, starting at 49152 (32768 + 16384).
	 */
	private byte getLightFromChunk(int x, final int y, int z) {
		if (x < 0)
			x += 16;
		if (z < 0)
			z += 16;
		final int y_ = y / 2;
		byte light = chunk[(x * 16 + z) * 64 + y_ + 32768 + 16384];
		if (y % 2 == 0)
			return (byte) (light & 15);
		else
			return (byte) ((light >> 4) & 15);
	}
	
	/**
	 * Block light nibbles start at 65536; the height bytes follow at 81920.
	 */
	private byte getBlockLightFromChunk(int x, final int y, int z) {
		if (x < 0)
			x += 16;
		if (z < 0)
			z += 16;
		final int y_ = y / 2;
		byte blockLight = chunk[(x * 16 + z) * 64 + y_ + 32768 + 32768];
		if (y % 2 == 0)
			return (byte) (blockLight & 15);
		else
			return (byte) ((blockLight >> 4) & 15);
	}
	
	/**
	 * y must be 0..127. y=128 would land at the bottom of the next column, or in the damage area
	 * after the last column.
	 */
	private void setIdInChunk(final int x_, final int y, final int z_, final byte id) {
		int x = x_;
		int z = z_;
		if (x < 0)
			x += 16;
		if (z < 0)
			z += 16;
		chunk[(x * 16 + z) * 128 + y] = id;
	}
	
	/**
	 * Read-modify-write of one nibble: the other half of the byte is kept, and only the low four
	 * bits of damage are stored, so 0x1F writes 0xF.
	 */
	private void setDamageInChunk(int x, final int y, int z, final byte damage) {

		if (x < 0)
			x += 16;
		if (z < 0)
			z += 16;
		
		final int y_ = y / 2;
		final byte before = chunk[(x * 16 + z) * 64 + y_ + 32768];
		if (y % 2 == 0) {
			chunk[(x * 16 + z) * 64 + y_ + 32768] = (byte) ((before & 240) | (damage & 15));
		} else {
			chunk[(x * 16 + z) * 64 + y_ + 32768] = (byte) ((before & 15) | ((damage << 4) & 240));
		}
	}
	
	private void setLightInChunk(int x, final int y, int z, final byte light) {
		if (x < 0)
			x += 16;
		if (z < 0)
			z += 16;
		final int y_ = y / 2;
		final byte before = chunk[(x * 16 + z) * 64 + y_ + 32768 + 16384];
		if (y % 2 == 0) {
			chunk[(x * 16 + z) * 64 + y_ + 32768 + 16384] = (byte) ((before & 240) | (light & 15));
		} else {
			chunk[(x * 16 + z) * 64 + y_ + 32768 + 16384] = (byte) ((before & 15) | ((light << 4) & 240));
		}
	}
	
	private void setBlockLightInChunk(int x, final int y, int z, final byte blockLight) {
		if (x < 0)
			x += 16;
		if (z < 0)
			z += 16;
		final int y_ = y / 2;
		final byte before = chunk[(x * 16 + z) * 64 + y_ + 32768 + 32768];
		if (y % 2 == 0) {
			chunk[(x * 16 + z) * 64 + y_ + 32768 + 32768] = (byte) ((before & 240) | (blockLight & 15));
		} else {
			chunk[(x * 16 + z) * 64 + y_ + 32768 + 32768] = (byte) ((before & 15) | ((blockLight << 4) & 240));
		}
	}
	
}
