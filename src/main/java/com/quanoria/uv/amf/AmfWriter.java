/*
 * Serializes Java values into a typed binary stream through a DataOutput, choosing a one-byte
 * marker and a payload layout from each value's runtime type. writeValueWithType is the
 * dispatcher: it asks TypeMarkers for a code, handles types without a code by instanceof checks,
 * and calls the small write methods. Those methods call back into writeValue for nested elements,
 * so arrays, collections, maps and class objects recurse. A ReferenceStore passed down every call
 * lets a value that find locates be written as a 16-bit index instead, and an IObjectCreator turns
 * otherwise unknown objects into ClassObjects.
 */
package com.quanoria.uv.amf;

import com.quanoria.io.ByteArray;
import com.quanoria.io.Utf8Codec;

import java.io.DataOutput;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

public final class AmfWriter {

	private AmfWriter() {}

	/**
	 * The millisecond value is widened to an 8-byte double and followed by a 2-byte offset;
	 * writeValueWithType always passes 0 as the offset.
	 */
	public static void writeDate(final DataOutput output, final long dateValue, final short timeZoneOffset) throws IOException {
		output.writeDouble(dateValue);
		output.writeShort(timeZoneOffset);
	}

	public static void writeClassObject(final DataOutput output, final ClassObject classObject, final ReferenceStore references, final IObjectCreator objectCreator) throws IOException {
		writeString(output, classObject.className);
		writeAnonymousObject(output, classObject.propertyValues, references, objectCreator);
	}

	public static void writeXml(final DataOutput output, final XMLDocument xmlDocument) throws IOException {
		writeLongString(output, xmlDocument.content);
	}

	public static void writeReference(final DataOutput output, final AmfReference reference) throws IOException {
		output.writeShort(reference.index);
	}

	public static void writeBoolean(final DataOutput output, final Boolean value) throws IOException {
		output.write(value ? 0x01 : 0x00);
	}

	public static void writeNumber(final DataOutput output, final Number value) throws IOException {
		output.writeDouble(value.doubleValue());
	}

	/**
	 * writeUTF writes a 2-byte length and modified UTF-8 and throws UTFDataFormatException past
	 * 65535 encoded bytes, so writeValueWithType measures strings first and sends longer ones to
	 * writeLongString.
	 */
	public static void writeString(final DataOutput output, final String value) throws IOException {
		output.writeUTF(value);
	}

	/**
	 * Writes a 32-bit count, then each element with its own marker in iteration order, the same
	 * layout writeArray produces for Object[].
	 */
	public static void writeCollection(final DataOutput output, final Collection<Object> collection, final ReferenceStore references, final IObjectCreator objectCreator) throws IOException {
		output.writeInt(collection.size());
		for (final Object value : collection) {
			writeValue(output, value, references, objectCreator);
		}
	}

	/**
	 * Properties carry no count: each key and value follows in map order, and the three fixed
	 * bytes after the loop end the list, the first two reading as an empty key under writeUTF's
	 * 2-byte length prefix.
	 */
	public static void writeAnonymousObject(final DataOutput output, final Map<String, Object> propertyValues, final ReferenceStore references, final IObjectCreator objectCreator) throws IOException {
		for (final Map.Entry<String, Object> entry : propertyValues.entrySet()) {
			writeString(output, entry.getKey());
			writeValue(output, entry.getValue(), references, objectCreator);
		}
		output.write(0x00);
		output.write(0x00);
		output.write(0x09);
	}

	public static void writeArray(final DataOutput output, final Object[] array, final ReferenceStore references, final IObjectCreator objectCreator) throws IOException {
		output.writeInt(array.length);
		for (final Object value : array) {
			writeValue(output, value, references, objectCreator);
		}
	}

	public static boolean writeValue(final DataOutput output, final Object value, final ReferenceStore referenceStore, final IObjectCreator objectCreator) throws IOException {
		return writeValueWithType(output, value, true, referenceStore, objectCreator);
	}

	/**
	 * With writeType false only the direct value's marker is skipped; nested values go through
	 * writeValue and keep theirs. Every path returns true. Dates and AmfReference values are
	 * handled before the reference store is consulted, so they are never recorded in it.
	 */
	public static boolean writeValueWithType(final DataOutput output, final Object value, final boolean writeType, final ReferenceStore referenceStore, final IObjectCreator objectCreator) throws IOException {
		if (value == null) {
			if (writeType) {
				output.write(0x05);
			}
			return true;
		}
		final Integer objectType = TypeMarkers.lookup(value.getClass());
		final ClassObject classObject;
		if (objectType == null) {
			if (value instanceof Date) {
				if (writeType) {
					output.write(0x0B);
				}
				writeDate(output, ((Date) value).getTime(), (short) 0);
				return true;
			}
			if (value instanceof AmfReference) {
				if (writeType) {
					output.write(0x07);
				}
				writeReference(output, (AmfReference) value);
				return true;
			}
			// A null store disables reference tracking, and every occurrence is written in full.
			final int index = referenceStore == null ? -1 : referenceStore.find(4, value);
			// Only a 16-bit reference to the index returned by find is written, never the value
			// itself.
			if (index >= 0) {
				if (writeType) {
					output.write(0x07);
				}
				writeReference(output, new AmfReference(index));
				return true;
			}
			// Storing happens before the contents are written, so the value is already recorded
			// while its own elements are written.
			if (referenceStore != null) {
				referenceStore.store(4, value);
			}
			if (value instanceof Object[]) {
				if (writeType) {
					output.write(0x0A);
				}
				writeArray(output, (Object[]) value, referenceStore, objectCreator);
				return true;
			}
			if (value instanceof Collection) {
				if (writeType) {
					output.write(0x0A);
				}
				writeCollection(output, (Collection<Object>) value, referenceStore, objectCreator);
				return true;
			}
			if (value instanceof Map) {
				if (writeType) {
					output.write(0x03);
				}
				writeAnonymousObject(output, (Map<String, Object>) value, referenceStore, objectCreator);
				return true;
			}
			if (value instanceof ClassObject) {
				if (writeType) {
					output.write(0x10);
				}
				classObject = (ClassObject) value;
			} else if (value instanceof Document) {
				if (writeType) {
					output.write(0x0F);
				}
				writeXml(output, new XMLDocument(documentToString((Document) value)));
				return true;
			} else if (objectCreator == null) {
				if (writeType) {
					output.write(0x05);
				}
				return true;
			} else {
				classObject = objectCreator.toClassObject(value);
				if (writeType) {
					output.write(0x10);
				}
			}
		} else {
			switch (objectType) {
				case 20:
					if (writeType) {
						output.write(0x06);
					}
					return true;
				case 21:
					// The bytes are boxed into a Byte array and dispatched again with the marker
					// forced on, so each byte becomes a number element of an array.
					writeValueWithType(output, DeepEquals.boxByteArray((ByteArray) value), true, referenceStore, objectCreator);
					return true;
				case 100:
					if (writeType) {
						output.write(0x0F);
					}
					writeXml(output, (XMLDocument) value);
					return true;
				case 101:
				case 200:
				case 201:
					if (objectCreator == null) {
						if (writeType) {
							output.write(0x05);
						}
						return true;
					}
					classObject = objectCreator.toClassObject(value);
					if (writeType) {
						output.write(0x10);
					}
					break;
				case 2:
				case 3:
				case 4:
				case 5:
				case 7:
					if (writeType) {
						output.write(0x00);
					}
					// The type codes grouped here are all cast to Number and written as 8-byte
					// doubles.
					writeNumber(output, (Number) value);
					return true;
				case 1:
					if (writeType) {
						output.write(0x01);
					}
					writeBoolean(output, (Boolean) value);
					return true;
				case 6:
					final String stringValue = (String) value;
					// Counts encoded bytes; over 65535 bytes switches to the
					// long-string marker with a 32-bit length.
					if (utfLength(stringValue) > 0xffff) {
						if (writeType) {
							output.write(0x0C);
						}
						writeLongString(output, stringValue);
						return true;
					}
					if (writeType) {
						output.write(0x02);
					}
					writeString(output, stringValue);
					return true;
				case 11:
					// Primitive arrays are boxed into wrapper arrays and re-dispatched, reaching
					// the Object[] branch with the marker forced on.
					writeValueWithType(output, DeepEquals.boxBooleans((boolean[]) value), true, referenceStore, objectCreator);
					return true;

				case 17:
					writeValueWithType(output, DeepEquals.boxDoubles((double[]) value), true, referenceStore, objectCreator);
					return true;
				case 16:
					writeValueWithType(output, DeepEquals.boxFloats((float[]) value), true, referenceStore, objectCreator);
					return true;
				case 14:
					writeValueWithType(output, DeepEquals.boxIntegers((int[]) value), true, referenceStore, objectCreator);
					return true;
				case 15:
					writeValueWithType(output, DeepEquals.boxLongs((long[]) value), true, referenceStore, objectCreator);
					return true;
				case 13:
					writeValueWithType(output, DeepEquals.boxShorts((short[]) value), true, referenceStore, objectCreator);
					return true;
				case 12:
					writeValueWithType(output, DeepEquals.boxBytes((byte[]) value), true, referenceStore, objectCreator);
					return true;
				// Any other type code writes nothing, not even a marker.
				default:
					return true;
			}
		}
		// Reached only from the ClassObject and object-creator paths, which set classObject and
		// have already written its marker when writeType is true.
		writeClassObject(output, classObject, referenceStore, objectCreator);
		return true;
	}

	/**
	 * The 32-bit prefix counts the string's standard UTF-8 bytes.
	 */
	public static void writeLongString(final DataOutput output, final String value) throws IOException {
		output.writeInt(value.getBytes(StandardCharsets.UTF_8).length);
		Utf8Codec.writeUtf8(output, value);
	}

	/**
	 * Follows writeUTF's modified UTF-8: 0x0001 to 0x007F take 1 byte, NUL and up to 0x07FF take
	 * 2, all others 3, each half of a surrogate pair counted alone; "aé€" gives 1 + 2 + 3 = 6.
	 */
	private static int utfLength(final String value) {
		int length = 0;
		for (int i = 0; i < value.length(); i++) {
			final char c = value.charAt(i);
			length += (c >= 0x0001 && c <= 0x007F) ? 1 : (c > 0x07FF ? 3 : 2);
		}
		return length;
	}

	/**
	 * An identity Transformer from the default factory serializes the DOM to text;
	 * TransformerException is wrapped so callers see only IOException.
	 */
	private static String documentToString(final Document document) throws IOException {
		try {
			final StringWriter writer = new StringWriter();
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(writer));
			return writer.toString();
		} catch (final TransformerException e) {
			throw new IOException(e);
		}
	}

	/**
	 * Unlike the other writers this one writes its own marker, then a 32-bit entry count, the
	 * entries, and writeAnonymousObject's three-byte terminator.
	 */
	public static void writeEcmaArray(final DataOutput output, final Map<String, Object> propertyValues, final ReferenceStore references, final IObjectCreator objectCreator) throws IOException {
		output.write(0x08);
		output.writeInt(propertyValues.size());
		for (final Map.Entry<String, Object> entry : propertyValues.entrySet()) {
			writeString(output, entry.getKey());
			writeValue(output, entry.getValue(), references, objectCreator);
		}
		// A non-empty map gets an extra "length" entry valued at the count plus one: two entries
		// give a header of 2 and "length" 3.
		if (propertyValues.size() > 0) {
			writeString(output, "length");
			writeValue(output, Integer.valueOf(propertyValues.size() + 1), references, objectCreator);
		}
		output.write(0x00);
		output.write(0x00);
		output.write(0x09);
	}
}
