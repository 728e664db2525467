/*
 * Reads and patches a binary level file in place by finding fixed byte patterns and reading or
 * writing at set offsets from where each match ends. Every lookup goes through getPointer, which
 * rescans the file, or a fresh full copy of it in pointerBytes, on each call, so offsets reflect
 * earlier writes. Inventory edits treat each slot as a 36-byte record found by its slot-number
 * pattern, and treat the damage fields of slots 0 to 8 as an ordered list of slot numbers. Most
 * higher-level inventory edits finish with fixPointer, which condenses that list and rewrites two
 * header values that depend on record positions and the slot count.
 */
package com.cydazo.leveldblib;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class EditLevel {
	private static final int[] PATTERN_GENERATOR = {
		00, 71, 101, 110, 101, 114, 97, 116, 111, 114
	};

	private File file;
	private long startPos = 0;
	private long totalTime = 0;
	/**
	 * Copy of the whole file, refilled by every getPointer(pattern, true) call so searches see
	 * bytes written since the previous search.
	 */
	private byte[] pointerBytes;

	public EditLevel(File file) {
		this.file = file;
	}

	/**
	 * Returns the single unsigned byte (0 to 255) that follows the generator pattern, or -1 if
	 * that pattern ends the file.
	 */
	public int getGenerator() throws IOException {
		long p = getPointer(PATTERN_GENERATOR);
		RandomAccessFile inFile = new RandomAccessFile(this.file, "r"); //set up random access file to BLAZE
		try {
			// If the pattern is absent, p is -1 and seek throws IOException. The file is closed
			// all the same.
			inFile.seek(p);
			return inFile.read();
		} finally {
			inFile.close();
		}
	}

	public int getXZRotation() throws IOException {
		final int[] PATTERN = {82, 111, 116, 97, 116, 105, 111, 110, 05, 02, 00, 00, 00};
		long p = getPointer(PATTERN);
		RandomAccessFile inFile = new RandomAccessFile(this.file, "r"); //set up random access file to BLAZE
		// getPointer returns the offset just past the pattern, so the float starts right there.
		inFile.seek(p);
		byte[] value = new byte[4];
		for (int i=0; i<4; i++) {
			value[i] = inFile.readByte();
		}
		
		float xzRot = ByteBuffer.wrap(value).order(ByteOrder.LITTLE_ENDIAN).getFloat();
		// Subtracting one half before rounding rounds down: 3.7 becomes round(3.2) = 3, and -0.2
		// becomes round(-0.7) = -1.
		int xzRotFinal = Math.round(xzRot-.5F);
		inFile.close();
		return xzRotFinal;
	}

	public int[] getPos() throws IOException {
		final int[] PATTERN = {80, 111, 115, 05, 03, 00, 00, 00};
		long p = getPointer(PATTERN);
		RandomAccessFile inFile = new RandomAccessFile(this.file, "r"); //set up random access file to BLAZE
		// The three coordinates are stored back to back as 4-byte little-endian floats straight
		// after the pattern.
		inFile.seek(p);
		byte[] value = new byte[4];
		for (int i=0; i<4; i++) {
			value[i] = inFile.readByte();
		}
		byte[] value2 = new byte[4];
		for (int i=0; i<4; i++) {
			value2[i] = inFile.readByte();
		}
		byte[] value3 = new byte[4];
		for (int i=0; i<4; i++) {
			value3[i] = inFile.readByte();
		}
		
		float xPos = ByteBuffer.wrap(value).order(ByteOrder.LITTLE_ENDIAN).getFloat();
		float yPos = ByteBuffer.wrap(value2).order(ByteOrder.LITTLE_ENDIAN).getFloat();
		float zPos = ByteBuffer.wrap(value3).order(ByteOrder.LITTLE_ENDIAN).getFloat();
		
		// Each coordinate is rounded down in the same way as the rotation, e.g. 10.9 to 10.
		int xPosFinal = Math.round(xPos-.5F);
		int yPosFinal = Math.round(yPos-.5F);
		int zPosFinal = Math.round(zPos-.5F);
		
		int[] coordinates = {xPosFinal, yPosFinal, zPosFinal};
		inFile.close();
		return coordinates;
	}

	public void setStartPos() throws IOException { //store the position just past the HurtTime tag
		final int[] HURT_TIME = {02, 8, 00, 72, 117, 114, 116, 84, 105, 109, 101};
		// The stored value is the offset just past the tag name; it falls back to 0 when the tag
		// is absent.
		startPos = getPointer(HURT_TIME);
		if (startPos < 0) {
			startPos = 0;
		}
	}

	public void readPointerBytes() throws IOException { //read the whole file into pointerBytes
		RandomAccessFile inFile = new RandomAccessFile(this.file, "r"); //set up random access file to BLAZE
		// The array is sized from the current file length, so it has to be read again after any
		// change in length.
		pointerBytes = new byte[(int)inFile.length()];
		inFile.read(pointerBytes);//make the byte array the bytes!
		inFile.close();
	}

	public boolean isSurvival() throws IOException {		
		final int[] IS_SURVIVAL = {71, 97, 109, 101, 84, 121, 112, 101};
		long p = getPointer(IS_SURVIVAL);
		RandomAccessFile inFile = new RandomAccessFile(this.file, "r"); //set up random access file to BLAZE
		inFile.seek(p);
		// The byte is read signed, so only an exact 0 counts as survival.
		int v = inFile.readByte();
		inFile.close();
		return (v == 0); //Return whether the gametype is equal to 0, ie survival
	}

	public void setToMorning() throws IOException {
		setTime(0);
	}

	public void setToNight() throws IOException {
		// The value 10000 is passed to setTime unchanged as the new time.
		setTime(10000);
	}

	public void setTime(int timeSet) throws IOException { //set time to certain value, timeSet
		//tag header bytes followed by the name "Time"
		final int[] TIME = {04, 04, 00, 84, 105, 109, 101};
		// The in-memory search gives the offset just past "Time", where the 8-byte value begins.
		long p = getPointer(TIME, true);

		RandomAccessFile inFile = new RandomAccessFile(this.file, "rw"); //set up random access file to BLAZE
		try {
			// A missing pattern (-1) makes seek throw, and the file is closed all the same.
			inFile.seek(p);
			// The whole little-endian long is written, so no higher byte of an older time is left.
			inFile.write(ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong(timeSet).array());
		} finally {
			inFile.close();
		}
	}

	public void firstToMax() throws IOException {
		// Values above 45 are not treated as a slot. The count byte is set to 255, the largest
		// value one byte can hold.
		if (getFirstSlotId() <= 45) {
			setItemAmount(getFirstSlotId(), 255);
			fixPointer();
		}

	}

	public void repairFirst() throws IOException {
		if (getFirstSlotId() <= 45) {
			// Only items whose id is in Items.tools get their damage reset to 0; fixPointer runs
			// either way.
			if (isTool(getInventoryItemId(getFirstSlotId()))) {
				setItemDamage(getFirstSlotId(), 0);
			}
			fixPointer();
		}
	}

	public void repairAll() throws IOException { //reset the damage of every tool in slots 9 to 44
		// Only slots 9 to 44 are visited; slots 0 to 8 hold the damage-field list of slot numbers,
		// not tools.
		for (int i = 9; i <= 44; i++) {
			if (slotExists(i) && isTool(getInventoryItemId(i))) {
				setItemDamage(i, 0);
			}
		}
		fixPointer();
	}
	
	public void duplicateFirst() throws IOException {
		// 255 means no first slot here. The copy takes id, damage and count from that slot and
		// goes through addItem, which calls fixPointer.
		if (getFirstSlotId() != 255) {
			addItem(getInventoryItemId(getFirstSlotId()), getInventoryItemDamage(getFirstSlotId()), getInventoryItemCount(getFirstSlotId()));
		}
	}

	public void deleteFirst() throws IOException {
		if (getFirstSlotId() != 255) {
			// condense runs first so the list is ordered. getFirstSlotId is read again before each
			// write, since it rescans the file.
			condense();
			setItemId(getFirstSlotId(), 0);
			setItemDamage(getFirstSlotId(), 0);
			setItemAmount(getFirstSlotId(), 0);
			fixPointer();
		}
	}

	public void addItem(int id, int damage, int amount) throws IOException {
		condense();
		for (int i=9; i<=44; i++) {
			// getInventoryItemId creates a missing slot record with id 0, so the first absent slot
			// from 9 upward is also taken as free.
			if (getInventoryItemId(i) == 0) {
				replaceItem(i, id, damage, amount);
				return;
			}
		}
		// Reached only when slots 9 to 44 all hold a nonzero id; on success replaceItem has
		// already called fixPointer.
		fixPointer();
	}

	public void replaceItem(int slot, int id, int damage, int amount) throws IOException {
		setItemId(slot, id);
		setItemDamage(slot, damage);
		setItemAmount(slot, amount);
		// The slot moves to the front of the list before fixPointer condenses it.
		makePrimary(slot);
		fixPointer();
	}

	public void clearInventory() throws IOException {
		doesSlotExist(8);
		// Adding 7 to the position just past slot 8's number gives the end of its 36-byte record,
		// where slot 9's record would begin.
		long p = getSlotPointer(8) + 7;
		// Removes 36 bytes for every slot record beyond the first nine, e.g. 12 present slots give
		// 108 bytes.
		long length = (getNumItems() - 9) * 36;
		byte[] b2;
		//Read data, store in byte array
		//Shorten file by desired amount
		//Write array back
		RandomAccessFile raf = new RandomAccessFile(file, "rw");

		long fileLength = raf.length();

		// The bytes after the removed span are kept, then written back at p once the file is
		// shortened.
		b2 = new byte[(int) (fileLength - p - length)];
		raf.seek(p+length);
		raf.read(b2);

		raf.setLength(fileLength - (length));

		raf.seek(p);
		raf.write(b2);
		raf.close();
		fixPointer();
	}

	public void makePrimary(int slot) throws IOException {
		// Shifts the list of slot numbers held in the damage fields of slots 0 to 8 up by one,
		// dropping slot 8's value. It runs from 8 down to 1 so each read sees a value not yet
		// overwritten.
		setItemDamage(8, getInventoryItemDamage(7));
		setItemDamage(7, getInventoryItemDamage(6));
		setItemDamage(6, getInventoryItemDamage(5));
		setItemDamage(5, getInventoryItemDamage(4));
		setItemDamage(4, getInventoryItemDamage(3));
		setItemDamage(3, getInventoryItemDamage(2));
		setItemDamage(2, getInventoryItemDamage(1));
		setItemDamage(1, getInventoryItemDamage(0));
		// The given slot number becomes the first list entry.
		setItemDamage(0, slot);
	}

	public int[] getInvSlots() throws IOException { //initialize array of length 9 nd iterate through to fill
		int[] invSlots = new int[9];
		for (int i=0; i<9; i++) {
			invSlots[i] = getInventoryItemDamage(i);
		}
		return invSlots;
	}

	public void setInvSlots(int[] invSlots) throws IOException { //write each entry back as the damage of slot i
		for (int i=0; i<invSlots.length; i++) {
			setItemDamage(i, invSlots[i]);
		}
	}

	public void condense() throws IOException { //condense first 9 slots to be in order beginning from 0
		int[] invSlots = getInvSlots();
		// Each removal rechecks the entry shifted into place; nine removals empty the list.
		int removed = 0;
		for (int i=0; i<9; i++) {
			// Shift the remaining entries left over an empty entry that follows a used one.
			if (i>0 && ((invSlots[i-1] != 65535) & (invSlots[i] == 65535))) {
				for (int j=i; j<8; j++) {
					invSlots[j] = invSlots[j+1];
				}
				invSlots[8] = 65535;
			}

			// slotExists is false for any value above 44, so 65535 entries are also removed here.
			// i-- rechecks the entry that moved into place. After nine removals every entry is
			// 65535 and i stops going back, so the loop ends.
			if (!slotExists(invSlots[i])) {
				for (int j=i; j<8; j++) {
					invSlots[j] = invSlots[j+1];
				}
				invSlots[8] = 65535;
				if (++removed < 9) i--;
			} else if (getInventoryItemId(invSlots[i]) == 0)  {
				for (int j=i; j<8; j++) {
					invSlots[j] = invSlots[j+1];
				}
				invSlots[8] = 65535;
				if (++removed < 9) i--;
			}
		}
		setInvSlots(invSlots);
	}

	public void fixPointer() throws IOException {
		condense();
		final int[] TIME = {04, 04, 00, 84, 105, 109, 101};
		// The value stored is one past the end of "Time".
		long p = getPointer(TIME, true) + 1;
		int p2 = (int) p;

		RandomAccessFile inFile = new RandomAccessFile(file, "rw");

		inFile.seek(4);
		// Written at file offset 4 as two little-endian bytes, e.g. 300 becomes 44 then 1. write
		// keeps only the low 8 bits of its argument.
		inFile.write(p2 % 256);
		inFile.write(p2 / 256);
		inFile.close();	
		fixSlotPoiner();
	}

	public boolean isTool(int id) {
		boolean tool = false;
		// Linear search; an id not in Items.tools gives false.
		for (int i : Items.tools) {
			if (id == i) {
				tool = true;
				break;
			}
		}
		return tool;
	}

	public boolean slotExists(int slot) throws IOException {
		if (slot > 44) {
			return false;
		}
		// A slot exists when its number byte directly follows the four-byte prefix anywhere in the
		// file.
		return getPointer(new int[]{83, 108, 111, 116, slot}, true) != -1;
		
	}

	public int getNumItems() throws IOException {
		int n = 0;
		// Each of the 45 checks reads and scans the whole file again.
		for (int i=0; i<45; i++) {
			if (slotExists(i)) {
				n++;
			}
		}
		return n;                 
	}

	public void fixSlotPoiner() throws IOException {
		int s = getNumItems();
		RandomAccessFile inFile = new RandomAccessFile(file, "rw");
		// The slot count goes into the byte just past the end of this pattern plus one, which
		// doubles as the count that doesSlotExist sets.
		long pointSlotPoint = getPointer(new int[]{73, 110, 118, 101, 110, 116, 111, 114, 121}, true) + 1;
		inFile.seek(pointSlotPoint);
		inFile.write(s);
		inFile.close();	
	}

	public boolean doesSlotExist(int slot) throws IOException {
		if (slot > 44) {
			return false;
		} else if (slot >= 8 && !slotExists(slot)) {
			// The new record goes right after the previous slot's record, which must already
			// exist: its number byte is at record start + 28, so adding 7 gives its end.
			long pointer = getSlotPointer(slot-1) + 7;

			RandomAccessFile inFile = new RandomAccessFile(file, "rw");
			byte[] newLevel = new byte[(int) (inFile.length()-pointer)];
			inFile.seek(pointer);
			inFile.read(newLevel);
			// The rest of the file moves 36 bytes forward to open a gap, and the file grows by 36.
			inFile.seek(pointer + 36);
			inFile.write(newLevel);

			byte[] slotRecord = new byte[36];
			inFile.seek(pointer);

			// Builds one 36-byte record in which the count byte is at 9, the damage bytes at 19
			// and 20, the slot number at 28 and the id bytes at 34 and 35. The slot pointer lands
			// at 29, giving the offsets -20, -10 and +5 used by the accessors.
			slotRecord[1] = 0x01;
			slotRecord[2] = 0x05;
			slotRecord[4] = 0x43;
			slotRecord[5] = 0x6f;
			slotRecord[6] = 0x75;
			slotRecord[7] = 0x6e;
			slotRecord[8] = 0x74;
			//count
			slotRecord[9] = 0x01;
			slotRecord[10]= 0x02;
			slotRecord[11]= 0x06;
			slotRecord[13]= 0x44;
			slotRecord[14]= 0x61;
			slotRecord[15]= 0x6d;
			slotRecord[16]= 0x61;
			slotRecord[17]= 0x67;
			slotRecord[18]= 0x65;
			slotRecord[21]= 0x01;
			slotRecord[22]= 0x04;
			slotRecord[24]= 0x53;
			slotRecord[25]= 0x6c;
			slotRecord[26]= 0x6f;
			slotRecord[27]= 0x74;
			slotRecord[28]= (byte) slot;
			slotRecord[29]= 0x02;
			slotRecord[30]= 0x02;
			slotRecord[32]= 0x69;
			slotRecord[33]= 0x64;


			inFile.write(slotRecord);
			long pointSlotPoint = getPointer(new int[]{73, 110, 118, 101, 110, 116, 111, 114, 121}, true) + 1;

			inFile.seek(pointSlotPoint);
			// The count is set to slot + 1, which matches only when slots 0 to slot are all
			// present.
			inFile.write(slot+1);

			inFile.close();

		} 
		return true;

	}

	public long getSlotPointer(int slot) throws IOException {
		return getPointer(new int[]{83, 108, 111, 116, slot}, true);
	}

	public int getFirstSlotId() throws IOException { //gets main hand (most recently selected item)
		// The first slot number is read 23 bytes past the end of this pattern.
		long pointer = getPointer(new int[]{73, 110, 118, 101, 110, 116, 111, 114, 121}, true) + 23;

		RandomAccessFile inFile = new RandomAccessFile(file, "r");
		inFile.seek(pointer);
		int slot = inFile.readUnsignedByte();
		inFile.close();

		return slot;
	}

	public int getInventoryItemIdNoCheck(int slot) throws IOException {
		// Unlike getInventoryItemId, a missing slot gives 0 and no record is created.
		if (!slotExists(slot)) {
			return 0;
		}

		long pointer = getSlotPointer(slot) + 5;

		RandomAccessFile inFile = new RandomAccessFile(file, "r");
		inFile.seek(pointer);
		int id = inFile.readUnsignedByte();
		// Two-byte little-endian value, e.g. bytes 44 and 1 give 300.
		id += inFile.readUnsignedByte() * 256;

		inFile.close();

		return id;
	}

	public int getInventoryItemDamageNoCheck(int slot) throws IOException {
		if (!slotExists(slot)) {
			return 0;
		}

		long pointer = getSlotPointer(slot) - 10;

		RandomAccessFile inFile = new RandomAccessFile(file, "r");
		inFile.seek(pointer);
		int damage = inFile.readUnsignedByte();
		damage += inFile.readUnsignedByte() * 256;

		inFile.close();

		return damage;
	}

	public int getInventoryItemCountNoCheck(int slot) throws IOException {
		if (!slotExists(slot)) {
			return 0;
		}

		long pointer = getSlotPointer(slot) - 20;

		RandomAccessFile inFile = new RandomAccessFile(file, "r");
		inFile.seek(pointer);
		int count = inFile.readUnsignedByte();
		inFile.close();

		return count;
	}

	public int getInventoryItemId(int slot) throws IOException {
		// doesSlotExist runs first so that a missing slot from 8 to 44 gets a zeroed record before
		// its pointer is looked up.
		doesSlotExist(slot);
		long pointer = getSlotPointer(slot) + 5;

		RandomAccessFile inFile = new RandomAccessFile(file, "r");
		inFile.seek(pointer);
		int id = inFile.readUnsignedByte();
		id += inFile.readUnsignedByte() * 256;

		inFile.close();

		return id;
	}

	public int getInventoryItemDamage(int slot) throws IOException {
		doesSlotExist(slot);
		long pointer = getSlotPointer(slot) - 10;

		RandomAccessFile inFile = new RandomAccessFile(file, "r");
		inFile.seek(pointer);
		int damage = inFile.readUnsignedByte();
		damage += inFile.readUnsignedByte() * 256;

		inFile.close();

		return damage;
	}


	public int getInventoryItemCount(int slot) throws IOException {
		doesSlotExist(slot);
		long pointer = getSlotPointer(slot) - 20;

		RandomAccessFile inFile = new RandomAccessFile(file, "r");
		inFile.seek(pointer);
		int count = inFile.readUnsignedByte();
		inFile.close();

		return count;
	}

	public void setItemId(int slot, int id) throws IOException {
		doesSlotExist(slot);
		long pointer = getSlotPointer(slot) + 5;

		RandomAccessFile inFile = new RandomAccessFile(file, "rw");
		inFile.seek(pointer);
		// Low byte then high byte: id 300 is written as 44 and 1.
		inFile.writeByte((byte)(id % 256));
		inFile.writeByte((byte)(id / 256));

		inFile.close();
	}

	public void setItemAmount(int slot, int amount) throws IOException {
		doesSlotExist(slot);
		long pointer = getSlotPointer(slot) - 20;

		RandomAccessFile inFile = new RandomAccessFile(file, "rw");
		inFile.seek(pointer);
		// writeByte keeps only the low 8 bits, so amounts above 255 wrap.
		inFile.writeByte(amount);

		inFile.close();
	}

	public void setItemDamage(int slot, int damage) throws IOException {	
		doesSlotExist(slot);
		long pointer = getSlotPointer(slot) - 10;

		RandomAccessFile inFile = new RandomAccessFile(file, "rw");
		inFile.seek(pointer);
		inFile.writeByte((byte) (damage % 256));
		inFile.writeByte((byte) (damage / 256));

		inFile.close();
	}

	public long getPointer(int[] pattern) throws IOException {
		long i;
		boolean found = false;

		RandomAccessFile inFile = new RandomAccessFile(this.file, "r"); //set up random access file to BLAZE

		// The last start checked is length - pattern.length - 1, so a pattern that ends exactly at
		// the end of the file is not found.
		for (i=0; i<inFile.length()-pattern.length; i++) {
			boolean ok=true;
			inFile.seek(i); //Seek location i

			for (int j=0; j<pattern.length; j++) {

				if ((byte) pattern[j] != inFile.readByte()) { //if the byte at the specific location is not the byte in "pattern"
					ok = false;
					break;
				}

			}

			if (ok) { //if true with previous break, success!
				found = true;
				break;
			}
		}

		// After a match the file pointer sits just past the pattern, which is the offset returned.
		long pos = inFile.getFilePointer();

		if (!(i < inFile.length()-pattern.length)) {
			found = false;
		}
		
		inFile.close();
		
		if (!found) {
			pos = -1;
		}
		return pos;
	}

	public long getPointer(int[] pattern, boolean startAhead) throws IOException {
		if (startAhead) {
			long i;
			long pos = -1;

			readPointerBytes();

			// Same bounds and result as the file-based search: the offset just past the first
			// match, or -1.
			for (i=0; i<pointerBytes.length-pattern.length; i+=1) {
				boolean ok=true;

				for (int j=0; j<pattern.length; j++) {
					if ((byte) pattern[j] != pointerBytes[(int)(j+i)]) {
						ok = false;
						break;
					}

				}

				if (ok) {
					pos = i+pattern.length;
					return pos;
				}
			}
		} else {
			return getPointer(pattern);
		}
		return -1L; //pattern not found
	}
}
