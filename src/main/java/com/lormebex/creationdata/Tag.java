/*
 * Models one NBT tag and converts it to and from a byte stream. read and write are shared by every
 * entry point; only the stream they wrap differs: little-endian byte arrays, gzipped big-endian
 * files, or big-endian zip entries. Reading works by recursion: read takes the type id and, for
 * named tags, the name, then readPayload builds the value, calling back into read for compound
 * members and itself for list elements. Writing mirrors this through write and writePayload.
 */
package com.lormebex.creationdata;

import com.google.common.io.LittleEndianDataInputStream;
import com.google.common.io.LittleEndianDataOutputStream;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * One NBT tag. A compound's value is a Tag[] ending with a TAG_End tag, a list's value is a Tag[]
 * of unnamed tags of one type. The byte order is the stream's: little-endian for block entities
 * stored in a world or a creation, big-endian for gzipped files.
 */
public class Tag {
	/**
	 * The ordinal of each constant is the type id written and read, 0 for TAG_End up to 11 for
	 * TAG_Int_Array. New constants may only be added at the end, or every stored id would shift.
	 */
	public enum Type {
		TAG_End, TAG_Byte, TAG_Short, TAG_Int, TAG_Long, TAG_Float, TAG_Double,
		TAG_Byte_Array, TAG_String, TAG_List, TAG_Compound, TAG_Int_Array
	}

	private final Type type;
	private final String name;
	/**
	 * This is the element type written in a list's header. It is only set for lists.
	 */
	private Type listType;
	private Object value;

	public Tag(Type type, String name, Object value) {
		this.type = type;
		this.name = name;
		this.value = value;
		if (type == Type.TAG_List) {
			Tag[] tags = (Tag[]) value;
			// A list built here takes its element type from its first element. An empty list gets
			// TAG_End, so use the other constructor when an empty list must keep a real element
			// type.
			listType = (tags.length == 0) ? Type.TAG_End : tags[0].getType();
		}
	}

	/**
	 * An empty list whose elements are to be of elementType.
	 */
	public Tag(Type type, String name, Type elementType) {
		this.type = type;
		this.name = name;
		this.listType = elementType;
		this.value = new Tag[0];
	}

	public Type getType() {
		return type;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	/**
	 * The first sub-tag of a compound or list with that name, or null.
	 */
	public Tag findSubTagByName(String name) {
		// List elements read from a stream have null names, so searching a read list never
		// matches. The TAG_End member of a compound has a null name too, so it is never returned.
		if (type != Type.TAG_Compound && type != Type.TAG_List) {
			return null;
		}
		for (Tag t : (Tag[]) value) {
			if (name.equals(t.name)) {
				return t;
			}
		}
		return null;
	}

	/**
	 * Reads one tag in little-endian NBT. named is true for a tag stored whole, with its type id
	 * and name before the payload, as block entities are stored back to back; false reads the
	 * type id and the payload only. Reading past the end throws IOException.
	 */
	public static Tag readFromBytes(LittleEndianDataInputStream dis, boolean named) throws IOException {
		return read(dis, named);
	}

	/**
	 * Writes this tag whole (type id, name, payload) in little-endian NBT.
	 */
	public void writeToBytes(LittleEndianDataOutputStream dos) throws IOException {
		write(dos);
	}

	/**
	 * Reads one named tag of gzipped big-endian NBT, as in a .schematic file.
	 */
	public static Tag readFromGZIP(DataInputStream dis) throws IOException {
		// Closing in also closes the caller's stream through the gzip stream.
		DataInputStream in = new DataInputStream(new GZIPInputStream(dis));
		try {
			return read(in, true);
		} finally {
			in.close();
		}
	}

	/**
	 * Writes this tag as gzipped big-endian NBT and closes the stream.
	 */
	public void writeToGZIP(OutputStream os) throws IOException {
		DataOutputStream out = new DataOutputStream(new GZIPOutputStream(os));
		write(out);
		out.close();
	}

	/**
	 * Reads one named big-endian tag from the zip stream's current entry.
	 */
	public static Tag readFromZIS(ZipInputStream zis) throws IOException {
		// The zip stream is left open so the caller can move on to the next entry.
		return read(new DataInputStream(zis), true);
	}

	/**
	 * Writes this tag big-endian into the zip stream's current entry, which stays open.
	 */
	public void writeToZOS(ZipOutputStream zos) throws IOException {
		DataOutputStream out = new DataOutputStream(zos);
		write(out);
		// Flush rather than close: closing the DataOutputStream would close the whole
		// ZipOutputStream.
		out.flush();
	}

	private static Tag read(DataInput in, boolean named) throws IOException {
		// An id above 11, or a negative byte, throws ArrayIndexOutOfBoundsException rather than
		// IOException. Callers that must survive bad data also catch RuntimeException, as
		// EditPlayer does.
		Type type = Type.values()[in.readByte()];
		if (type == Type.TAG_End) {
			return new Tag(Type.TAG_End, null, null);
		}
		// named is false only at the top level of readFromBytes; list elements skip read and go
		// straight to readPayload.
		String name = named ? readString(in) : null;
		return readPayload(in, type, name);
	}

	private static Tag readPayload(DataInput in, Type type, String name) throws IOException {
		switch (type) {
		case TAG_Byte:
			return new Tag(type, name, in.readByte());
		case TAG_Short:
			return new Tag(type, name, in.readShort());
		case TAG_Int:
			return new Tag(type, name, in.readInt());
		case TAG_Long:
			return new Tag(type, name, in.readLong());
		case TAG_Float:
			return new Tag(type, name, in.readFloat());
		case TAG_Double:
			return new Tag(type, name, in.readDouble());
		case TAG_Byte_Array:
			byte[] bytes = new byte[in.readInt()];
			in.readFully(bytes);
			return new Tag(type, name, bytes);
		case TAG_String:
			return new Tag(type, name, readString(in));
		case TAG_List:
			// A list's header is one element-type byte and an int count, followed by bare payloads
			// with no id and no name, matching writePayload.
			Type elementType = Type.values()[in.readByte()];
			Tag[] elements = new Tag[in.readInt()];
			for (int i = 0; i < elements.length; i++) {
				elements[i] = readPayload(in, elementType, null);
			}
			// Building through the element-type constructor keeps that type even when the count is
			// 0; the elements then replace its empty array.
			Tag list = new Tag(type, name, elementType);
			list.value = elements;
			return list;
		case TAG_Compound:
			ArrayList<Tag> tags = new ArrayList<Tag>();
			Tag t;
			// The TAG_End that stops the loop is kept as the last member, so every read compound
			// ends with TAG_End as write expects.
			do {
				t = read(in, true);
				tags.add(t);
			} while (t.type != Type.TAG_End);
			return new Tag(type, name, tags.toArray(new Tag[0]));
		case TAG_Int_Array:
			int[] ints = new int[in.readInt()];
			for (int i = 0; i < ints.length; i++) {
				ints[i] = in.readInt();
			}
			return new Tag(type, name, ints);
		default:
			// Only TAG_End gets here, from a list whose element type is End and whose count is
			// above 0.
			throw new IOException("Unknown tag type " + type);
		}
	}

	private void write(DataOutput out) throws IOException {
		out.writeByte(type.ordinal());
		if (type != Type.TAG_End) {
			// A null name is written as an empty string, so an unnamed root tag comes back with
			// the name "".
			writeString(out, (name == null) ? "" : name);
			writePayload(out);
		}
	}

	private void writePayload(DataOutput out) throws IOException {
		switch (type) {
		case TAG_Byte:
			out.writeByte((Byte) value);
			break;
		case TAG_Short:
			out.writeShort((Short) value);
			break;
		case TAG_Int:
			out.writeInt((Integer) value);
			break;
		case TAG_Long:
			out.writeLong((Long) value);
			break;
		case TAG_Float:
			out.writeFloat((Float) value);
			break;
		case TAG_Double:
			out.writeDouble((Double) value);
			break;
		case TAG_Byte_Array:
			out.writeInt(((byte[]) value).length);
			out.write((byte[]) value);
			break;
		case TAG_String:
			writeString(out, (String) value);
			break;
		case TAG_List:
			Tag[] elements = (Tag[]) value;
			// Elements are written without their own ids, so each must really hold listType's
			// payload or the reader will misparse everything after it.
			out.writeByte(listType.ordinal());
			out.writeInt(elements.length);
			for (Tag t : elements) {
				t.writePayload(out);
			}
			break;
		case TAG_Compound:
			// Nothing is appended after the members, so the value must already end with TAG_End.
			for (Tag t : (Tag[]) value) {
				t.write(out);
			}
			break;
		case TAG_Int_Array:
			out.writeInt(((int[]) value).length);
			for (int i : (int[]) value) {
				out.writeInt(i);
			}
			break;
		default:
			break;
		}
	}

	// Strings are a length of two bytes in the stream's order, then UTF-8 bytes.
	private static String readString(DataInput in) throws IOException {
		// The length counts UTF-8 bytes, not characters, from 0 to 65535; "é" takes 2 bytes.
		byte[] bytes = new byte[in.readUnsignedShort()];
		in.readFully(bytes);
		return new String(bytes, StandardCharsets.UTF_8);
	}

	private static void writeString(DataOutput out, String s) throws IOException {
		byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
		out.writeShort(bytes.length);
		out.write(bytes);
	}
}
