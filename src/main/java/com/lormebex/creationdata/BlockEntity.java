/*
 * Holds one block entity as a compound tag, plus its id and integer x, y, z position read from
 * that tag on load. Position edits (setPos, move, rotate) change only the fields. getTag calls
 * saveToTag, which copies the fields back into the existing sub-tags or builds a new compound, so
 * anything written carries the latest position. The compare method orders entities by chunk first,
 * then by position within the chunk.
 */
package com.lormebex.creationdata;

import com.google.common.io.LittleEndianDataInputStream;
import com.google.common.io.LittleEndianDataOutputStream;

import java.io.IOException;

public class BlockEntity { 
	private String 	  id; //entity class name
	private int x, y, z; //location

	private Tag tag;
	/**
	 * Sub-tags found on load, kept so saveToTag can update them in place; a null tagId means no
	 * compound has been loaded or built yet.
	 */
	private Tag tagId, tagX, tagY, tagZ;

	public BlockEntity(Tag tag) { 
		loadFromTag(tag);
	}

	/**
	 * Reads one tag from the stream and wraps it; if the read throws, the method returns null
	 * instead of passing the exception on.
	 */
	public static BlockEntity createFromDis(LittleEndianDataInputStream dis) {
		BlockEntity entity = null;
		try {
			Tag tag = Tag.readFromBytes(dis, true);
			entity = new BlockEntity(tag);
		}
		catch(IOException e) { // nothing more could be read; null tells the caller to stop
		}
		return entity;
	}
	
	
	private void loadFromTag(Tag tag) {
		// A null or non-compound tag is ignored, which leaves tag and the sub-tags null so that
		// saveToTag later builds a fresh compound.
		if (tag == null || tag.getType() != Tag.Type.TAG_Compound)
			return;
			
		this.tag = tag;
		
		tagId = tag.findSubTagByName ("id");
		tagX  = tag.findSubTagByName ("x");
		tagY  = tag.findSubTagByName ("y");
		tagZ  = tag.findSubTagByName ("z");
		
		id = (String)tagId.getValue();
		x  = (Integer)tagX.getValue();
		y  = (Integer)tagY.getValue();
		z  = (Integer)tagZ.getValue();
		
	}

	public void saveToTag() {
		if (tagId != null) {
			// Updating the loaded sub-tags in place keeps any other entries the compound holds.
			tagId.setValue(id);
			tagX.setValue(x);
			tagY.setValue(y);
			tagZ.setValue(z);
		}
		else {
			tagId = new Tag (Tag.Type.TAG_String, "id", id);
			tagX  = new Tag (Tag.Type.TAG_Int,    "x", x);
			tagY  = new Tag (Tag.Type.TAG_Int,    "y", y);
			tagZ  = new Tag (Tag.Type.TAG_Int,    "z", z);

			// The TAG_End entry closes the compound's list of children.
			Tag tagEnd = new Tag(Tag.Type.TAG_End, "", null);
			Tag[] tags = {tagId, tagX, tagY, tagZ, tagEnd};
			tag = new Tag(Tag.Type.TAG_Compound, null, tags);
		}
	}
	
	public boolean writeToDos(LittleEndianDataOutputStream dos) {
	    boolean success = false;
		Tag tag = getTag();
		
		try {
			tag.writeToBytes(dos);
			success = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return success;
	}
	
	/*****    GETTERS    *****/
	/**
	 * @return the tag
	 */
	public Tag getTag() {
		// Syncs the fields into the tag first, so callers never get a stale position.
		saveToTag();
		return tag;
	}

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @return the x
	 */
	public int getX() {
		return x;
	}

	/**
	 * @return the y
	 */
	public int getY() {
		return y;
	}

	/**
	 * @return the z
	 */
	public int getZ() {
		return z;
	}
	
	public void setX(int x) {
		this.x = x;
	}

	public void setY(int y) {
		this.y = y;
	}
	
	public void setZ(int z) {
		this.z = z;
	}
	
	public int getChunkX() {
		// Dividing by 16.0 and flooring keeps negative coordinates in the right chunk: x = -1
		// gives chunk -1 and x = 15 gives chunk 0, where integer division would give 0 for both.
		return (int)Math.floor(this.getX() / 16.0);
	}

	public int getChunkZ() {
		return (int)Math.floor(this.getZ() / 16.0);
	}
	
	public void setPos(int x, int y, int z) {
		setX(x);
		setY(y);
		setZ(z);
	}
	
	public void move(int x, int y, int z) {
		setX(this.getX() + x);
		setY(this.getY() + y);
		setZ(this.getZ() + z);
	}
	
	public void rotate(int rot) {
		int x = this.getX(), y = this.getY(), z = this.getZ();
		// Example: with rot 1, (1, y, 0) becomes (0, y, 1); any rot outside 0 to 3 leaves the
		// position unchanged.
		switch (rot) {
		case 0: // unchanged
			break;
		case 1: // rotate 90 degrees in XZ plane
			x = -this.getZ();
			z =  this.getX();
			break;
		case 2: // rotate 180 degrees in XZ plane
			x = -this.getX();
			z = -this.getZ();
			break;
		case 3: // rotate 270 degrees in XZ plane
			x =  this.getZ();
			z = -this.getX();
			break;
		}
		setX(x); 
		setY(y);
		setZ(z);
	}
	
	/**
	 * Orders by chunk X, then chunk Z, then x, z and finally y, so a list sorted with it is
	 * grouped chunk by chunk; the sign of the result follows the Comparator convention.
	 */
	public int compare(BlockEntity blockEntity) {
		int xChunkCompare = compareInts(this.getChunkX(), blockEntity.getChunkX());
		if (xChunkCompare != 0) {
			return xChunkCompare;
		}
		else {
			int zChunkCompare = compareInts(this.getChunkZ(), blockEntity.getChunkZ());
			if (zChunkCompare != 0) {
				return zChunkCompare;
			}
			else {
				int xCompare = compareInts(this.getX(), blockEntity.getX());
				if (xCompare != 0) {
					return xCompare;
				}
				else {
					int zCompare = compareInts(this.getZ(), blockEntity.getZ());
					if (zCompare != 0) {
						return zCompare;
					}
					else {
						int yCompare = compareInts(this.getY(), blockEntity.getY());
						return yCompare;
					}
				}
			}
		}
	}

	private int compareInts(int i1, int i2) {
		return (i1 - i2);
	}
	
	@Override
	public String toString() {
		String str = "BlockEntity: {";
		str += "id = " + getId() + "; ";
		str += "x = " + getX() + "; ";
		str += "y = " + getY() + "; ";
		str += "z = " + getZ() + "; ";
		str += "}";
		return str;
	}
}
