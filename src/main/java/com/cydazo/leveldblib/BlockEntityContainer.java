/*
 * Holds a list of BlockEntity objects loaded either from a list tag (given directly, from a GZIP
 * file or from a zip stream) or from entity tags written back to back in little-endian form (from
 * a stream or a byte array). It writes them back in either form. The list is the working state:
 * saveToTag rebuilds the "TileEntities" list tag from it whenever getTag, saveToFile or
 * writeToZipOutputStream runs, while saveToBytes and saveToDataOutputStream write the entities
 * directly. trim, removeInRange, moveAll, rotateAndMove and sort change that list in place.
 */
package com.cydazo.leveldblib;

import android.util.Log;

import com.google.common.io.LittleEndianDataInputStream;
import com.google.common.io.LittleEndianDataOutputStream;
import com.lormebex.creationdata.Tag;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class BlockEntityContainer {
	
	private File file;
	private Tag tag;
	private ArrayList<BlockEntity> blockEntities;
	private Tag[] blockEntityTags;
	private Tag tagBlockEntities;
	private boolean exists = false;

	
	public BlockEntityContainer() {
		blockEntities = new ArrayList<BlockEntity>();
		saveToTag();
	}
	
	/**
	 * A null or non-list tag leaves the list null, which getCount reports as 0.
	 */
	public BlockEntityContainer(Tag tag) {
		loadFromTag(tag);
	}

	/**
	 * Reads entities until a read fails, normally at the end of the stream; any failure ends the
	 * list without an error.
	 */
	public BlockEntityContainer(LittleEndianDataInputStream dis) throws IOException {
		blockEntities = new ArrayList<BlockEntity>();
		for(;;) {
			BlockEntity bE = BlockEntity.createFromDis(dis);
			if(bE == null) {
				break;
			}
			blockEntities.add(bE);
			Log.d("LEVELDBLIB", "BlockEntity: " + bE.toString());
		}
	}
	
	/**
	 * Stops after num entities or at the first failed read; the count is checked only after an
	 * entity is added, so one entity is read even when num is zero or negative.
	 */
	public BlockEntityContainer(LittleEndianDataInputStream dis, int num) throws IOException {
		blockEntities = new ArrayList<BlockEntity>();
		for(int i = 0;;) {
			BlockEntity bE = BlockEntity.createFromDis(dis);
			if(bE == null) {
				break;
			}
			blockEntities.add(bE);
			Log.d("LEVELDBLIB", "BlockEntity: " + bE.toString());
			i++;
			if(i >= num) {
				break;
			}
		}
	}
	
	/**
	 * If the file does not exist, nothing is loaded and the list stays empty.
	 */
	public BlockEntityContainer(File f) throws IOException {
		exists = f.exists();
		this.file = f;
		blockEntities = new ArrayList<BlockEntity>();
		if(exists) {
			DataInputStream	input = new DataInputStream(new FileInputStream(file));
			Tag t = Tag.readFromGZIP(input);
			loadFromTag(t);
		}
	}
	
	public BlockEntityContainer(ZipInputStream zis) throws IOException {
		Tag t = Tag.readFromZIS(zis);
		loadFromTag(t);
	}
	
	/**
	 * Counterpart of saveToBytes: the entities follow one another with no count, so reading runs
	 * until parsing fails at the end of the array.
	 */
	public BlockEntityContainer(byte [] bytes) {
		ByteArrayInputStream bArray = new ByteArrayInputStream(bytes);
		LittleEndianDataInputStream dis = new LittleEndianDataInputStream(bArray);
		blockEntities = new ArrayList<BlockEntity>();
		for(;;) {
			BlockEntity bE = BlockEntity.createFromDis(dis);
			if(bE == null) {
				break;
			}
			blockEntities.add(bE);
			Log.d("LEVELDBLIB", "BlockEntity: " + bE.toString());
		}
	}
	
	/**
	 * Each element of the list tag becomes one BlockEntity, and the new list replaces any earlier
	 * one.
	 */
	private void loadFromTag(Tag tag) {
		if (tag == null) {
			return;
		}
		if (tag.getType() != Tag.Type.TAG_List) {
			return;
		}
		this.tag = tag;
		blockEntityTags = (Tag[])tag.getValue();
		blockEntities = new ArrayList<BlockEntity>();
		for (int i = 0; i < blockEntityTags.length; i++) {
			BlockEntity blockEntity = new BlockEntity(blockEntityTags[i]);
			blockEntities.add(blockEntity);
			System.out.println(blockEntity.toString());
		}
	}
	
	public int getCount() {
		return ((blockEntities == null) ? 0 : blockEntities.size());
	}
	
	public ArrayList<BlockEntity> getArrayList() {
		return blockEntities;
	}
	
	/**
	 * Stops at the first entity that fails to write and returns false; the entities already
	 * written stay in the stream.
	 */
	public boolean saveToDataOutputStream(LittleEndianDataOutputStream dos) {
		for(int i = 0;i < blockEntities.size(); i++) {
			BlockEntity bE = blockEntities.get(i);
			if(!bE.writeToDos(dos)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The results of writeToDos are ignored here, so an entity that fails does not stop the ones
	 * after it.
	 */
	public byte [] saveToBytes() {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		LittleEndianDataOutputStream dos = new LittleEndianDataOutputStream(bos);
		for(int i = 0;i < blockEntities.size(); i++) {
			BlockEntity bE = blockEntities.get(i);
			bE.writeToDos(dos);
		}
		byte [] bytes = bos.toByteArray();
		try {
			dos.close();
		}
		catch(IOException e) {
			e.printStackTrace();
		}
		return bytes;
	}
	
	/**
	 * Replaces the file: an existing file is deleted first, and false is returned if the deletion
	 * fails or the write throws.
	 */
	public boolean saveToFile(File f) {
		boolean result = false;
		saveToTag();
		if (!f.exists() || f.delete()) {
			try {
				FileOutputStream fos = new FileOutputStream(f);
				tag.writeToGZIP(fos);
				result = true;
			}
			catch(IOException ex) {}
		}
		return result;
	}
	
	/**
	 * Returns false when no tag was ever built or loaded; otherwise getTag first rebuilds the tag
	 * from the current list.
	 */
	public boolean writeToZipOutputStream(ZipOutputStream zos) {
		boolean result = false;
		if(tag != null) {
			getTag();
			try {
				tag.writeToZOS(zos);
				result = true;
			}
			catch (IOException e) {}
		}
		return result;
	}
	
	/**
	 * An empty list is built through the constructor that takes an element type, here Compound,
	 * instead of an empty array.
	 */
	public void saveToTag() {
		blockEntityTags = new Tag[blockEntities.size()];
		for (int i = 0; i < blockEntities.size(); i++) {
			blockEntityTags[i] = blockEntities.get(i).getTag();
		}
		if(blockEntityTags.length == 0) {
			tag = new Tag(Tag.Type.TAG_List, "TileEntities",Tag.Type.TAG_Compound);
		}
		else {
			tag = new Tag(Tag.Type.TAG_List, "TileEntities", blockEntityTags);
		}
	}
	
	public Tag getTag() {
		saveToTag();
		return tag;
	}
	
	public void add(BlockEntity blockEntity) {
		blockEntities.add(blockEntity);
	}
	
	/**
	 * Adds the same BlockEntity objects, not copies, so later edits through either container
	 * affect both.
	 */
	public void addFrom(BlockEntityContainer b) {
		blockEntities.addAll(b.getArrayList());
	}
	
	/**
	 * Keeps the entities inside the inclusive box and shifts them so that (x0, y0, z0) becomes the
	 * origin; for example, box (10,0,10)-(20,5,20) turns (12,3,15) into (2,3,5). Other entities
	 * are removed, and the i-- makes sure the element that slides into slot i is still checked.
	 */
	public void trim(int x0, int y0, int z0, int x1, int y1, int z1) {
		for (int i = 0; i < blockEntities.size(); i++) {
			BlockEntity b = blockEntities.get(i);
			if (
					b.getX() >= x0 && 
					b.getY() >= y0 && 
					b.getZ() >= z0 && 
					b.getX() <= x1 && 
					b.getY() <= y1 && 
					b.getZ() <= z1
					) {
				b.move(-x0, -y0, -z0);
			}
			else {
				blockEntities.remove(i);
				i--;
			}
		}
	}

	public void removeInRange(int x0, int y0, int z0, int x1, int y1, int z1) {
		for (int i = 0; i < blockEntities.size(); i++) {
			BlockEntity b = blockEntities.get(i);
			if (
					b.getX() >= x0 && 
					b.getY() >= y0 && 
					b.getZ() >= z0 && 
					b.getX() <= x1 && 
					b.getY() <= y1 && 
					b.getZ() <= z1
					) {
				blockEntities.remove(i);
				i--;
			}
		}
	}
	
	public void moveAll(int x, int y, int z) {
		for (int i = 0; i < blockEntities.size(); i++) {
			BlockEntity b = blockEntities.get(i);
			b.move(x, y, z);
		}
	}
	
	/**
	 * Each entity is rotated about the origin first and then translated, so the offset itself is
	 * not rotated.
	 */
	public void rotateAndMove(int x, int y, int z, int rotation) {
		for (int i = 0; i < blockEntities.size(); i++) {
			BlockEntity b = blockEntities.get(i);
			b.rotate(rotation);
			b.move(x, y, z);
		}
	}
	
	public void sort() {
		if(blockEntities != null) {
			Collections.sort(blockEntities, new BlockEntityComp());
		}
	}
	
	class BlockEntityComp implements Comparator<BlockEntity> {
	    public int compare(BlockEntity b1, BlockEntity b2) {
	         return b1.compare(b2);
	   }
	}
	
	public String toString() {
		String name = "BlockEntityContainer:";
		for (int i = 0; i < blockEntities.size(); i++) {
			BlockEntity b = blockEntities.get(i);
			name += "\n" + b.toString();
		}
		return name;
	}

}
