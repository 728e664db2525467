/*
 * Keeps an ordered list of BlockEntity objects and converts it to and from a list tag named
 * TileEntities. The list is filled in one of two ways: from a list tag (passed in, read from a
 * gzip file or read from a zip stream), or by reading compound tags back to back from a
 * little-endian stream or byte array until a read fails. Edits such as trim, moveAll,
 * rotateAndMove and sort change only the list. saveToTag rebuilds tag and blockEntityTags from the
 * list, and both tag-based writers call it first, while the raw writers emit each entity's tag in
 * turn with no enclosing list.
 */
package com.lormebex.creationdata;

import com.google.common.io.LittleEndianDataInputStream;
import com.google.common.io.LittleEndianDataOutputStream;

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
	/**
	 * True only when the File constructor found the file on disk; every other constructor leaves
	 * it false.
	 */
	private boolean exists;
	private File 	file;
	
	private Tag   tag;
	private Tag   tagBlockEntities;
	/**
	 * Entity tags from the last load or saveToTag; they are rebuilt on save rather than kept in
	 * step with list edits.
	 */
	private Tag[] blockEntityTags;
		
	private ArrayList<BlockEntity> blockEntities;
	
	public BlockEntityContainer() {
		exists = false;
		blockEntities = new ArrayList<BlockEntity>();
		// Builds an empty TileEntities tag at once, so a tag exists before any entity is added.
		saveToTag();
	}
	
	public BlockEntityContainer(Tag tag) {
		exists = false;
		this.loadFromTag(tag);
	}
	
	public BlockEntityContainer(LittleEndianDataInputStream dis) throws IOException {
		exists = false;
		blockEntities = new ArrayList<BlockEntity>();
		
		while (true) {
			BlockEntity blockEntity = BlockEntity.createFromDis(dis);
			if (blockEntity == null)
				break;
			blockEntities.add(blockEntity);
		}
	}
	
	/**
	 * Stops after max entities or at the first failed read; because the check comes after adding,
	 * a max of zero or less still reads one entity.
	 */
	public BlockEntityContainer(LittleEndianDataInputStream dis, int max) throws IOException {
		exists = false; 
		blockEntities = new ArrayList<BlockEntity>();
		
		int count = 0;
		while (true) {
			BlockEntity blockEntity = BlockEntity.createFromDis(dis);
			if (blockEntity == null)
				break;
			blockEntities.add(blockEntity);
			count++;
			if (count >= max)
				break; 
		}
	}
		
	/**
	 * A missing file loads nothing and leaves the list empty.
	 */
	public BlockEntityContainer(File f) throws IOException {
		exists = f.exists();
		file   = f;
		blockEntities = new ArrayList<BlockEntity>();
		
		if (exists) {
			DataInputStream input = new DataInputStream(new FileInputStream(file));
			// The file is read as gzip-compressed tag data; a tag that is not a list leaves the
			// list empty.
			Tag t = Tag.readFromGZIP(input);
			loadFromTag(t);
		}
	}
	
	public BlockEntityContainer(ZipInputStream zis) throws IOException {
		Tag t = Tag.readFromZIS(zis);
		loadFromTag(t);
	}
	
	public BlockEntityContainer(byte[] bytes) {
		ByteArrayInputStream bArray = new ByteArrayInputStream(bytes);
		LittleEndianDataInputStream dis = new LittleEndianDataInputStream(bArray);
		blockEntities = new ArrayList<BlockEntity>();
		
		while (true) {
			BlockEntity blockEntity = BlockEntity.createFromDis(dis);
			if (blockEntity == null)
				break;
			blockEntities.add(blockEntity);
		}
	}
	
	private void loadFromTag(Tag tag) {
		// Anything other than a list tag is ignored, and the current fields stay as they are.
		if (tag == null || tag.getType() != Tag.Type.TAG_List)
			return;
		
		this.tag = tag;
		
		blockEntityTags = (Tag[])tag.getValue();

		blockEntities = new ArrayList<BlockEntity>();
		for (int i = 0; i < blockEntityTags.length; i++) {
			BlockEntity b = new BlockEntity(blockEntityTags[i]);
			blockEntities.add(b);
	    	// Each loaded entity is printed to standard output.
	    	System.out.println(b.toString());
		}
	}
	
	/*****    GETTERS    *****/
	
	public int getCount() {
		return (blockEntities == null ? 0 : blockEntities.size());
	}
	
	/****
	 * WRITERS
	 ****/
	public boolean saveToDataOutputStream(LittleEndianDataOutputStream dos) {
		BlockEntity b;
		// Stops at the first entity that fails to write and returns false; the entities before it
		// are already in the stream.
		for (int i = 0; i < blockEntities.size(); i++) {
			b = blockEntities.get(i);
			if (!b.writeToDos(dos))
				return false;
		}
		return true;
	}
	
	public byte[] saveToBytes() {
		BlockEntity b;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		LittleEndianDataOutputStream dos = new LittleEndianDataOutputStream(bos);
				
		// Entities are written one after another with no count or list header, the same form that
		// the stream and byte-array constructors read back.
		for (int i = 0; i < blockEntities.size(); i++) {
			b = blockEntities.get(i);
			b.writeToDos(dos);
		}
		byte[] bytes = bos.toByteArray();
		try {
			dos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bytes;
	}
	
	public boolean saveToFile(File f) {
		boolean result = false;
		
		// Rebuilds the tag so the file holds the current list rather than the one loaded.
		saveToTag();
		
		// an existing file is removed first so it can be written anew
		if (!f.exists() || f.delete()) {
			try {
				FileOutputStream fos = new FileOutputStream (f);
	            tag.writeToGZIP (fos);
	            result = true;
			} 
			catch (IOException e) {
			}
		}
		// False if an existing file could not be deleted or if the write threw.
		return result;
	}
	
	public boolean writeToZipOutputStream(ZipOutputStream zos) {
		boolean success = false;
		
		// Writes nothing and returns false unless a tag already exists; getTag then rebuilds that
		// tag from the current list before it is written.
		if (tag != null) {
			this.getTag();
			
			try {
				tag.writeToZOS(zos);
				success = true;
			} catch (IOException e) {
			}
		}
        
		return success;
	}

	public void saveToTag() {
		blockEntityTags = new Tag[blockEntities.size()];
		for (int i = 0; i < blockEntities.size(); i++) {
			blockEntityTags[i] = blockEntities.get(i).getTag();
		}
		// For an empty list, the element type TAG_Compound is passed in place of an array of tags.
		if (blockEntityTags.length == 0) {
			tag = new Tag(Tag.Type.TAG_List, "TileEntities", Tag.Type.TAG_Compound);
		}
		else {
			tag = new Tag(Tag.Type.TAG_List, "TileEntities", blockEntityTags);
		}
	}

	/**
	 * @return the tag
	 */
	public Tag getTag() {
		saveToTag();
		return tag;
	}

	/**
	 * Keeps only entities inside the inclusive box from (x0, y0, z0) to (x1, y1, z1) and shifts
	 * them so the box's low corner becomes the origin. With corners (10, 0, 10) and (20, 5, 20),
	 * an entity at (12, 3, 15) ends at (2, 3, 5), and one at (21, 3, 15) is removed.
	 */
	public void trim(int x0, int y0, int z0, int x1, int y1, int z1) {
		BlockEntity b;
		for (int i = 0; i < blockEntities.size(); i++) {
			b = blockEntities.get(i);
			if (b.getX() < x0 || b.getY() < y0 || b.getZ() < z0
			 || b.getX() > x1 || b.getY() > y1 || b.getZ() > z1) {
				blockEntities.remove(i);
				// Steps back so the element that shifted into slot i after the removal is not
				// skipped.
				i--;
			}
			else {
				b.move(-x0, -y0, -z0);
			}
		}
	}
	
	public void moveAll(int x, int y, int z) {
		BlockEntity b;
		for (int i = 0; i < blockEntities.size(); i++) {
			b = blockEntities.get(i);
			b.move(x, y, z);
		}
	}
	
	public void rotateAndMove(int x, int y, int z, int rot) {
		BlockEntity b;
		for (int i = 0; i < blockEntities.size(); i++) {
			b = blockEntities.get(i);
			// Rotation turns about the origin before the move, so the offset itself is not
			// rotated.
			b.rotate(rot);
			b.move(x, y, z);
		}
	}
	
	public void sort() {
		if (blockEntities != null) {
			// Sorts in place into chunk-grouped order using BlockEntity.compare.
			Collections.sort(blockEntities, new BlockEntityComp());
		}
	}
	
	@Override
	public String toString() {
		String str = "BlockEntityContainer:";
		
		for (int i = 0; i < blockEntities.size(); i++) {
			BlockEntity b = blockEntities.get(i);
			str += "\n" + b.toString();
		}
		return str;
	}
	
	/**
	 * Lets BlockEntity.compare serve as the Comparator that sort needs.
	 */
	class BlockEntityComp implements Comparator<BlockEntity> {           
        @Override    
        public int compare(BlockEntity b1, BlockEntity b2)    
        {    
              
            return b1.compare(b2);
        }    
    }
	
}
