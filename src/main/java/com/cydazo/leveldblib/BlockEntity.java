/*
 * Wraps one block entity stored as a compound tag, and keeps its id and x, y, z coordinates as
 * plain fields that setPos, move and rotate edit directly. The values are read out of the tag
 * once, at construction. getTag and writeToDos copy the fields back through saveToTag before the
 * tag is used, so an edit reaches the output only through those calls. getChunkX, getChunkZ and
 * compare give an ordering by chunk, then by position.
 */
package com.cydazo.leveldblib;

import com.google.common.io.LittleEndianDataInputStream;
import com.google.common.io.LittleEndianDataOutputStream;
import com.lormebex.creationdata.Tag;

import java.io.IOException;

public class BlockEntity {
	private Tag tag;
	private Tag tagId;
	private Tag tagX;
	private Tag tagY;
	private Tag tagZ;
	private String id;
	private int x;
	private int y;
	private int z;


	public BlockEntity(Tag tag) {
		loadFromTag(tag);
	}
	
	/**
	 * Reads one tag from the little-endian stream; an IOException, such as at the end of the data,
	 * yields null, which the container's read loops use to stop.
	 */
	public static BlockEntity createFromDis(LittleEndianDataInputStream dis) {
		BlockEntity bE = null;
		try {
    		Tag tag = Tag.readFromBytes(dis, true);
    		bE = new BlockEntity(tag);
    	}
    	catch (IOException e) {
    	}
		return bE;
	}
	
	/**
	 * A null or non-compound tag is ignored, which leaves tag and every field at its default.
	 */
	private void loadFromTag(Tag tag) {
		if (tag == null) {
			return;
		}
		if (tag.getType() != Tag.Type.TAG_Compound) {
			return;
		}
		this.tag = tag;
		tagId = tag.findSubTagByName("id");
		tagX = tag.findSubTagByName("x");
		tagY = tag.findSubTagByName("y");
		tagZ = tag.findSubTagByName("z");
		id = (String)tagId.getValue();
		x = (Integer)tagX.getValue();
		y = (Integer)tagY.getValue();
		z = (Integer)tagZ.getValue();
	}
	
	/**
	 * Updates the sub-tags found at load in place; otherwise builds a new compound holding id, x,
	 * y, z and a closing end tag.
	 */
	public void saveToTag() {
		if (tagId != null) {
			tagId.setValue(id);
			tagX.setValue(x);
			tagY.setValue(y);
			tagZ.setValue(z);
		}
		else {
			tagId = new Tag(Tag.Type.TAG_String, "id", id);
			tagX = new Tag(Tag.Type.TAG_Int, "x", x);
			tagY = new Tag(Tag.Type.TAG_Int, "y", y);
			tagZ = new Tag(Tag.Type.TAG_Int, "z", z);
			Tag tagEnd = new Tag(Tag.Type.TAG_End, "", null);
			Tag[] tags = new Tag[] { tagId, tagX, tagY, tagZ, tagEnd };
			tag = new Tag(Tag.Type.TAG_Compound, null, tags);
		}
	}
	
	public boolean writeToDos(LittleEndianDataOutputStream dos) {
		boolean result = false;
		Tag t = getTag();
		try {
			t.writeToBytes(dos);
			result = true;
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public Tag getTag() {
		saveToTag();
		return tag;
	}

	public String getId() {
		return id;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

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
	
	/**
	 * Floors rather than truncating, so negative coordinates land in the right chunk: x = -1 gives
	 * -1 and x = 17 gives 1.
	 */
	public int getChunkX() {
		return (int) Math.floor(getX() / 16.0);
	}
	
	public int getChunkZ() {
		return (int) Math.floor(getZ() / 16.0);
	}
	
	public void setPos(int x, int y, int z) {
		setX(x);
		setY(y);
		setZ(z);
	}
	
	public void move(int x, int y, int z) {
		setX(getX() + x);
		setY(getY() + y);
		setZ(getZ() + z);
	}
	
	/**
	 * Turns about the vertical axis through the origin in quarter turns: 1 maps (x, z) to (-z, x),
	 * so (3, 5) becomes (-5, 3); 2 negates both; 3 maps to (z, -x); any other value leaves the
	 * position as it is, and y never changes.
	 */
	public void rotate(int rotation) {
		int xCoord;
		int yCoord;
		int zCoord;
		xCoord = getX();
		yCoord = getY();
		zCoord = getZ();
		switch(rotation) {
		case 1:
			xCoord = -getZ();
			zCoord = getX();
			break;
		case 2:
			xCoord = -getX();
			zCoord = -getZ();
			break;
		case 3:
			xCoord = getZ();
			zCoord = -getX();
			break;
		}
		setX(xCoord);
		setY(yCoord);
		setZ(zCoord);
	}

	/**
	 * Orders by chunk X, then chunk Z, then x, z and finally y, returning the first non-zero
	 * difference.
	 */
	public int compare(BlockEntity b) {
		int result = compareInts(getChunkX(), b.getChunkX());
		if(result == 0) {
			result = compareInts(getChunkZ(), b.getChunkZ());
			if(result == 0) {
				result = compareInts(getX(), b.getX());
				if(result == 0) {
					result = compareInts(getZ(), b.getZ());
					if(result == 0) {
						result = compareInts(getY(), b.getY());
					}
				}
			}
		}
		return result;
	}
	
	private int compareInts(int a, int b) {
		return (a - b);
	}
	
	public String toString() {
		String name = "BlockEntity: {";
		name += "id = " + getId() + "; ";
		name += "x = " + getX() + "; ";
		name += "y = " + getY() + "; ";
		name += "z = " + getZ() + "; ";
		name += "}";
		return name;
	}

}
