/*
 * Opens the world's db folder and reads the record under the local-player key. It parses that
 * record as one named little-endian NBT compound and keeps its Pos and Rotation lists. status is
 * true only when every step succeeded. empty is true when the folder opened but the key was
 * missing, because a missing key comes back as a zero-length array. The Db stays open until close,
 * and while it is open a second Db on the same folder fails to open.
 */
package com.cydazo.leveldblib;

import com.google.common.io.LittleEndianDataInputStream;
import com.lormebex.creationdata.Tag;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * Reads the local player's record, a little-endian NBT compound under "~local_player", from a
 * world's db folder.
 */
public class EditPlayer {

	private static final byte[] KEY = "~local_player".getBytes();

	private Db db;
	private boolean status = false;
	private boolean empty = false;
	private Tag[] pos;
	private Tag[] rotation;

	public EditPlayer(String dbDir) {
		db = new Db(dbDir);
		if (db.getStatus()) {
			byte[] bytes = db.get(KEY);
			empty = (bytes.length == 0);
			if (!empty) {
				try {
					Tag player = Tag.readFromBytes(new LittleEndianDataInputStream(new ByteArrayInputStream(bytes)), true);
					pos = (Tag[]) player.findSubTagByName("Pos").getValue();
					rotation = (Tag[]) player.findSubTagByName("Rotation").getValue();
					status = true;
				} catch (IOException | RuntimeException e) {
					status = false;
				}
			}
		}
	}

	public boolean getStatus() {
		return status;
	}

	public boolean isEmpty() {
		return empty;
	}

	/**
	 * Each float floored, as EditLevel.getPos does.
	 */
	public int[] getPos() {
		int[] coordinates = new int[3];
		for (int i = 0; i < 3; i++) {
			// round(f - 0.5) equals floor(f): 5.5 gives round(5.0) = 5, and -3.5 gives round(-4.0)
			// = -4.
			coordinates[i] = Math.round((Float) pos[i].getValue() - .5F);
		}
		return coordinates;
	}

	/**
	 * The turn about the vertical axis, in degrees.
	 */
	public float getXZRotation() {
		return (Float) rotation[0].getValue();
	}

	public void close() {
		db.destroy();
	}

}
