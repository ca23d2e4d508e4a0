/*
 * Encodes Java values as AMF 3 bytes on a DataOutput through static methods that call one another
 * recursively. writeValue, writeValueWithMarker and writeAmf3Value all reach writeTypedValue,
 * which picks a marker from TypeMarkers or from instanceof checks and passes the value to a
 * per-type writer. These writers share one ReferenceStore: slot 5 holds objects, arrays, dates,
 * XML and byte arrays, slot 6 holds strings, and slot 7 holds class traits. A value already stored
 * is written as a short reference header instead of in full. The isByteCodingEnabled flag is
 * passed down and decides whether writeValueWithMarker puts byte 17 before a value.
 */
package com.quanoria.uv.amf3;

import com.quanoria.io.ByteArray;
import com.quanoria.io.Utf8Codec;
import com.quanoria.uv.amf.ClassObject;
import com.quanoria.uv.amf.DeepEquals;
import com.quanoria.uv.amf.IObjectCreator;
import com.quanoria.uv.amf.ReferenceStore;
import com.quanoria.uv.amf.TypeMarkers;
import com.quanoria.uv.amf.XMLDocument;

import java.io.DataOutput;
import java.io.Externalizable;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

public final class Amf3Writer
{

    private Amf3Writer()
    {
        // static class
    }

    /**
     * Byte 1 is the null type marker and, read as a U29 header, also an inline string of length
     * zero. writeString, writeXmlDocument, writeArray, writeMap, writeCollection and
     * writeObjectArray rely on this second meaning.
     */
    public static void writeNull(final DataOutput out) throws IOException
    {
        out.write( 1 );
    }

    /**
     * Writes a 29-bit integer as defined by the AMF 3 spec.
     */
    public static void writeUInt29(final DataOutput out, int value) throws IOException
    {

        // Negative values always take four bytes, using the same layout as the large positive case
        // on the low bits of the two's-complement value. For example, -1 becomes FF FF FF FF.
        if (value < 0)
        {
            out.write( (byte)(((value >> 22) & 0xFF) | 0x80 ) );
            out.write( (byte)(((value >> 15) & 0x7F) | 0x80) );
            out.write( (byte)(((value >> 8) & 0x7F) | 0x80) );
            out.write( (byte)(value & 0xFF) );
            return;
        }

        // Positive values use one to four bytes, and every byte but the last has its high bit set
        // as a continuation flag. Example: 200 exceeds 0x7F but not 0x3FFF, so it writes
        // (200>>7)|0x80 = 0x81 and then 200&0x7F = 0x48.
        if (value > 0x7F)
        {
            if (value > 0x3FFF)
            {
                // Above 0x1FFFFF the last byte carries a full eight bits, so the shifts are 22, 15
                // and 8 rather than multiples of seven, giving 7+7+7+8 = 29 bits.
                if (value > 0x1FFFFF)
                {
                    out.write( (byte)(((value >> 22) & 0xFF) | 0x80 ) );
                    out.write( (byte)(((value >> 15) & 0x7F) | 0x80) );
                    out.write( (byte)(((value >> 8) & 0x7F) | 0x80) );
                    out.write( (byte)(value & 0xFF) );
                    return;
                }

                // Three-byte case: 16384 yields 0x81 here, 0x80 from the next write, then 0x00.
                final int b1 = ((value >> 14) & 0x7F) | 0x80;
                out.write( (byte)b1 );
            }
            out.write( (byte)(((value >> 7) & 0x7F) | 0x80) );
        }
        out.write( (byte)(value & 0x7F) );
    }

    public static void writeByteArray(final DataOutput out, final ByteArray array, final ReferenceStore referenceStore) throws IOException
    {
        // A byte array already in slot 5 is written as its index shifted left with the low bit
        // clear. Otherwise it is stored first and written inline as (length<<1)|1 followed by the
        // bytes from offset; a new 3-byte array gets header 7.
        final int reference = referenceStore.find( 5, array );
        if (reference >= 0)
        {
            writeUInt29(out, reference << 1);
        }
        else
        {
            referenceStore.store( 5, array );
            writeUInt29(out, (array.length << 1) | 1);
            out.write(array.array, array.offset, array.length);
        }
    }

    public static void writeXmlDocument(final DataOutput out, final XMLDocument xml, final ReferenceStore referenceStore) throws IOException
    {
        final String content = xml.content;
        // Empty content is written as byte 1, an inline body of length zero, and is never entered
        // in slot 5.
        if ("".equals(content))
        {
            writeNull(out);
            return;
        }

        // The key is the content string, not the wrapper, which writeTypedValue creates fresh for
        // each DOM Document.
        final int reference = referenceStore.find( 5, content );
        if (reference >= 0)
        {
            writeUInt29(out, reference << 1);
        }
        else
        {
            referenceStore.store( 5, content );
            writeUInt29(out, (Utf8Codec.utfLength(content) << 1) | 1 );
            Utf8Codec.writeUtf(out, content);
        }
    }

    public static void writeArray(final DataOutput out, final Array array, final boolean isByteCodingEnabled, final ReferenceStore referenceTable, final IObjectCreator objectCreator) throws IOException
    {

        final int reference = referenceTable.find( 5, array );
        if (reference >= 0)
        {
            writeUInt29(out, reference << 1);
        }
        else
        {
            // Storing the array before writing its entries means an entry that points back to it
            // is caught by the find check and written as a reference, so a cycle cannot recurse
            // without end.
            referenceTable.store( 5, array );

            // The header counts only the dense list, and a null list counts as zero; four list
            // items give (4<<1)|1 = 9.
            writeUInt29(out, ((array.list == null ? 0 : array.list.size()) << 1) | 1);

            // Named entries go first as key and value pairs, writeNull ends that part, and then
            // the list values follow without keys.
            if (array.map != null)
            {
                for (Map.Entry<String, Object> entry : array.map.entrySet())
                {
                    writeString(out, entry.getKey(), referenceTable);
                    writeTypedValue(out, entry.getValue(), isByteCodingEnabled, true, referenceTable, objectCreator);
                }
            }

            writeNull(out);

            if (array.list != null)
            {
                for (Object value : array.list)
                {
                    writeTypedValue(out, value, isByteCodingEnabled, true, referenceTable, objectCreator);
                }
            }
        }
    }

    public static void writeArrayCollection(final DataOutput out, final ArrayCollection array, final boolean isByteCodingEnabled, final ReferenceStore referenceTable, final IObjectCreator objectCreator) throws IOException
    {

        final int reference = referenceTable.find( 5, array );
        if (reference >= 0)
        {
            writeUInt29(out, reference << 1);
        }
        else
        {
            referenceTable.store( 5, array );

            // 0x0F sets the four low flag bits with a property count of zero, one bit more than
            // the 0x07 header writeObject uses for externalizable objects.
            writeUInt29(out, 0x0F );
            // A new ClassObject for the class name goes into slot 7 before the name is written.
            // The wrapped array then follows through writeValueWithMarker, so byte 17 precedes it
            // when byte coding is on.
            referenceTable.store( 7, new ClassObject( "flex.messaging.io.ArrayCollection" ) );
            writeString(out, "flex.messaging.io.ArrayCollection", referenceTable);
            writeValueWithMarker(out, array.array, isByteCodingEnabled, referenceTable, objectCreator);
        }
    }

    public static void writeObjectProxy(final DataOutput out, final ObjectProxy object, final boolean isByteCodingEnabled, final ReferenceStore referenceTable, final IObjectCreator objectCreator) throws IOException
    {

        final int reference = referenceTable.find( 5, object );

        if (reference >= 0)
        {
            writeUInt29(out, reference << 1);
        }
        else
        {
            referenceTable.store( 5, object );

            // Same layout as writeArrayCollection, with the wrapped object as the body.
            writeUInt29(out, 0x0F );
            referenceTable.store( 7, new ClassObject( "flex.messaging.io.ObjectProxy" ) );
            writeString(out, "flex.messaging.io.ObjectProxy", referenceTable);
            writeValueWithMarker(out, object.object, isByteCodingEnabled, referenceTable, objectCreator);
        }
    }

    public static void writeNumber(final DataOutput out, final Number value) throws IOException
    {
        // Always eight bytes via doubleValue(), whatever the Number subtype.
        out.writeDouble(value.doubleValue());
    }

    public static void writeString(final DataOutput out, final String string, final ReferenceStore referenceTable) throws IOException
    {
        // Empty strings are never stored in slot 6, so they never take a reference index.
        if ("".equals(string))
        {
            writeNull(out);
            return;
        }

        // Strings use slot 6, an index space separate from slot 5, so a string and an object can
        // both have index 0.
        final int reference = referenceTable.find( 6, string );
        if (reference >= 0)
        {
            writeUInt29(out, reference << 1);
        }
        else
        {
            referenceTable.store( 6, string );
            writeUInt29(out, (Utf8Codec.utfLength(string) << 1) | 1);
            Utf8Codec.writeUtf(out, string);
        }
    }

    public static void writeCollection(final DataOutput out, final Collection<Object> value, final boolean isByteCodingEnabled, final ReferenceStore referenceTable, final IObjectCreator objectCreator) throws IOException
    {

        final int reference = referenceTable.find( 5, value );
        if (reference >= 0)
        {
            writeUInt29(out, reference << 1);
        }
        else
        {
            referenceTable.store( 5, value );

            // Collections are written as dense arrays: the count header, byte 1 for an empty
            // associative part, and then each element with its own type marker.
            writeUInt29(out, (value.size() << 1) | 1);
            writeNull(out);

            for (Object object : value)
            {
                writeTypedValue(out, object, isByteCodingEnabled, true, referenceTable, objectCreator);
            }
        }
    }

    public static void writeDate(final DataOutput out, final Date date, final ReferenceStore referenceTable) throws IOException
    {

        final int reference = referenceTable.find( 5, date );
        if (reference >= 0)
        {
            writeUInt29(out, reference << 1);
        }
        else
        {
            referenceTable.store( 5, date );
            // Header 1 means inline with no extra data. The date follows as its millisecond time
            // converted to a double.
            writeUInt29(out, 1);
            out.writeDouble(date.getTime());
        }
    }

    public static void writeMap(final DataOutput out, final Map<String, Object> map, final boolean isByteCodingEnabled, final ReferenceStore referenceTable, final IObjectCreator objectCreator) throws IOException
    {

        final int reference = referenceTable.find( 5, map );
        if (reference >= 0)
        {
            writeUInt29(out, reference << 1);
        }
        else
        {
            referenceTable.store( 5, map );
            // Header 1 means a dense count of zero, so every entry goes into the associative part
            // as a key string and a typed value, and byte 1 ends it. Keys must be Strings, or
            // passing a key to writeString throws ClassCastException.
            writeUInt29(out, 1);

            for (Map.Entry<String, Object> entry : map.entrySet())
            {
                writeString(out, entry.getKey(), referenceTable);
                writeTypedValue(out, entry.getValue(), isByteCodingEnabled, true, referenceTable, objectCreator);
            }

            writeNull(out);
        }
    }

    public static void writeObjectArray(final DataOutput out, final Object[] array, final boolean isByteCodingEnabled, final ReferenceStore referenceTable, final IObjectCreator objectCreator) throws IOException
    {

        final int reference = referenceTable.find( 5, array );
        if (reference >= 0)
        {
            writeUInt29(out, reference << 1);
        }
        else
        {
            referenceTable.store( 5, array );
            // Same dense layout as writeCollection, with the array length as the count.
            writeUInt29(out, (array.length << 1) | 1);
            writeNull(out);

            for (Object object : array)
            {
                writeTypedValue(out, object, isByteCodingEnabled, true, referenceTable, objectCreator);
            }
        }
    }

    public static boolean writeValue(final DataOutput out, final Object value, final ReferenceStore referenceTable, final IObjectCreator objectCreator) throws IOException
    {
        // Always enables byte coding, so byte 17 precedes the value.
        return writeValueWithMarker( out, value, true, referenceTable, objectCreator );
    }

    public static boolean writeValueWithMarker(final DataOutput out, final Object value, final boolean isByteCodingEnabled, final ReferenceStore referenceTable, final IObjectCreator objectCreator) throws IOException
    {

        // Byte 17 is added only when the flag is set. writeTypedValue is then called with true, so
        // the value's own marker follows either way.
        if (isByteCodingEnabled)
        {
            out.write( 17 );
        }
        return writeTypedValue( out, value, isByteCodingEnabled, true, referenceTable, objectCreator );
    }

    public static boolean writeTypedValue(final DataOutput out, final Object value, final boolean isByteCodingEnabled, boolean writeTypeByte, final ReferenceStore referenceTable, final IObjectCreator objectCreator) throws IOException
    {

        // Null writes marker 1 only when type bytes are requested; otherwise nothing is written.
        if (value == null)
        {
            if (writeTypeByte)
            {
                out.write( 1 );
            }

            return true;
        }

        // A null result means the class has no direct mapping, so the instanceof chain decides.
        // Anything it does not match falls through to the generic object encoding under marker 10.
        final Integer typeMarker = TypeMarkers.getTypeMarker( value.getClass() );
        if (typeMarker == null)
        {
            if (value instanceof Object[])
            {
                if (writeTypeByte)
                {
                    out.write( 9 );
                }
                writeObjectArray(out, (Object[])value, isByteCodingEnabled, referenceTable, objectCreator);
            }
            else if (value instanceof Collection<?>)
            {
                if (writeTypeByte)
                {
                    out.write( 9 );
                }
                writeCollection(out, (Collection<Object>)value, isByteCodingEnabled, referenceTable, objectCreator);
            }
            else if (value instanceof Map<?, ?>)
            {
                if (writeTypeByte)
                {
                    out.write( 9 );
                }
                writeMap(out, (Map<String, Object>)value, isByteCodingEnabled, referenceTable, objectCreator);
            }
            else if (value instanceof Date)
            {
                if (writeTypeByte)
                {
                    out.write( 8 );
                }
                writeDate(out, (Date)value, referenceTable);
            }
            else if (value instanceof Document)
            {
                if (writeTypeByte)
                {
                    out.write( 11 );
                }
                // A DOM Document is first turned into text by serializeDocument and then written
                // exactly like an XMLDocument, under marker 11.
                writeXmlDocument( out, new XMLDocument( serializeDocument( (Document)value ) ), referenceTable );
            }
            else
            {
                if (writeTypeByte)
                {
                    out.write( 10 );
                }
                writeObject(out, value, isByteCodingEnabled, referenceTable, objectCreator);
            }
        }
        else
        {
            switch (typeMarker)
            {
                case 20:
                    // undefined
                    if (writeTypeByte)
                    {
                        out.write( 0 );
                    }
                    break;

                case 1:
                {
                    // the marker itself carries the boolean value
                    final int type = ((Boolean)value).booleanValue() ? 3 : 2;
                    out.write(type);
                }
                    break;

                case 2:
                case 3:
                case 4:
                case 5:
                {
                    Number num = (Number)value;

                    // 0xFFFFFFF is 268435455, the largest magnitude a signed 29-bit integer holds.
                    // Beyond it the number goes out as a double under marker 5. Example: 300000000
                    // becomes a double, while -5 stays an integer and writeUInt29 sends it as four
                    // bytes.
                    if (Math.abs( num.longValue() ) > 0xFFFFFFF)
                    {
                        if (writeTypeByte)
                        {
                            out.write( 5 );
                        }
                        writeNumber(out, num);
                    }
                    else
                    {
                        if (writeTypeByte)
                        {
                            out.write( 4 );
                        }
                        Amf3Writer.writeUInt29(out, num.intValue());
                    }
                }
                    break;

                case 6:
                {
                    if (writeTypeByte)
                    {
                        out.write( 6 );
                    }
                    writeString(out, (String)value, referenceTable);
                }
                    break;

                case 21:
                    if (writeTypeByte)
                    {
                        out.write( 12 );
                    }
                    Amf3Writer.writeByteArray( out, (ByteArray)value, referenceTable );
                    return true;

                case 100:
                    if (writeTypeByte)
                    {
                        out.write( 11 );
                    }
                    Amf3Writer.writeXmlDocument( out, (XMLDocument)value, referenceTable );
                    return true;

                case 201:
                    if (writeTypeByte)
                    {
                        out.write( 10 );
                    }
                    Amf3Writer.writeObjectProxy( out, (ObjectProxy)value, isByteCodingEnabled, referenceTable, objectCreator );
                    return true;

                case 200:
                    if (writeTypeByte)
                    {
                        out.write( 10 );
                    }
                    Amf3Writer.writeArrayCollection( out, (ArrayCollection)value, isByteCodingEnabled, referenceTable, objectCreator );
                    return true;

                case 101:
                    if (writeTypeByte)
                    {
                        out.write( 9 );
                    }
                    Amf3Writer.writeArray( out, (Array)value, isByteCodingEnabled, referenceTable, objectCreator );
                    return true;

                // This marker always goes out as a double, with no integer range check.
                case 7:
                {
                    if (writeTypeByte)
                    {
                        out.write( 5 );
                    }
                    writeNumber(out, (Number)value);
                }
                    break;

                case 11:
                {
                    // Primitive arrays are boxed and dispatched again. The recursive call passes
                    // true, so a marker is written even when the caller asked for none.
                    writeTypedValue(out, DeepEquals.boxBooleans( (boolean[])value), isByteCodingEnabled, true, referenceTable, objectCreator);
                    return true;
                }

                case 12:
                {
                    if (writeTypeByte)
                    {
                        out.write( 12 );
                    }
                    // Wraps the raw array in a new ByteArray and then follows the same path as
                    // marker 21.
                    Amf3Writer.writeByteArray(out, new ByteArray( (byte[])value ), referenceTable);
                }
                    return true;

                case 13:
                    // Same boxing step as for boolean arrays, here and for int, long, float and
                    // double arrays below.
                    writeTypedValue(out, DeepEquals.boxShorts((short[]) value), isByteCodingEnabled, true, referenceTable, objectCreator);
                    return true;

                case 14:
                    writeTypedValue(out, DeepEquals.boxIntegers((int[]) value), isByteCodingEnabled, true, referenceTable, objectCreator);
                    return true;

                case 15:
                    writeTypedValue(out, DeepEquals.boxLongs((long[])value), isByteCodingEnabled, true, referenceTable, objectCreator);
                    return true;

                case 16:
                    writeTypedValue(out, DeepEquals.boxFloats((float[])value), isByteCodingEnabled, true, referenceTable, objectCreator);
                    return true;

                case 17:
                    writeTypedValue(out, DeepEquals.boxDoubles((double[])value), isByteCodingEnabled, true, referenceTable, objectCreator);
                    return true;

            }
        }
        // Every path ends by returning true.
        return true;
    }

    public static void writeObject(final DataOutput out, final Object object, final boolean isByteCodingEnabled, final ReferenceStore referenceTable, final IObjectCreator objectCreator) throws IOException
    {

        // The slot 5 check comes before any trait handling, so a repeated object is a single
        // header whatever its class.
        final int reference = referenceTable.find( 5, object );
        if (reference >= 0)
        {
            writeUInt29(out, reference << 1);
        }
        else
        {
            referenceTable.store( 5, object );

            if (object instanceof Externalizable)
            {
                // Externalizable objects get header 0x07 and their class name, then write their
                // own body. Amf3ObjectOutput needs out to also be an OutputStream, or the cast
                // throws ClassCastException.
                writeUInt29(out, 0x07);
                final Externalizable externalizable = (Externalizable)object;
                final String className = objectCreator.getClassName( externalizable );
                referenceTable.store( 7, new ClassObject( className ) );
                writeString(out, className, referenceTable);
                externalizable.writeExternal( new Amf3ObjectOutput( (OutputStream)out, referenceTable, objectCreator ) );
            }
            else
            {
                // A ClassObject passed in serves as its own trait description; anything else is
                // converted by objectCreator.
                final ClassObject classObject = object instanceof ClassObject ? (ClassObject)object : objectCreator.toClassObject(object);

                int classReference = referenceTable.find( 7, classObject );
                ClassObject reference2;
                if (classReference < 0)
                {
                    // Inline-trait header: the property count shifted left four with low bits 3;
                    // two properties give (2<<4)|3 = 35. The trait is stored before its names are
                    // written.
                    writeUInt29(out, (classObject.propertyValues.size() << 4) | 3);
                    referenceTable.store( 7, classObject );
                    writeString(out, classObject.className, referenceTable);

                    for (String propertyKey : classObject.propertyValues.keySet())
                    {
                        writeString(out, propertyKey, referenceTable);
                    }

                    reference2 = classObject;
                }
                else
                {
                    reference2 = (ClassObject)referenceTable.get( 7, classReference );
                    // Trait reference header: the index shifted left two with low bits 01; trait
                    // index 3 gives 13.
                    writeUInt29(out, (classReference << 2) | 1);
                }

                // Values follow the key order of the trait actually referenced and are looked up
                // by key in the current object's map, so they match the names sent with that
                // trait. Each goes through writeValueWithMarker and so gets byte 17 when byte
                // coding is on.
                for (String propertyKey : reference2.propertyValues.keySet())
                {
                    writeValueWithMarker(out, classObject.propertyValues.get(propertyKey), isByteCodingEnabled, referenceTable, objectCreator);
                }
            }
        }
    }

    private static String serializeDocument(final Document document) throws IOException
    {
        try
        {
            final StringWriter writer = new StringWriter();
            // Renders the DOM as text with a default JAXP transformer. A TransformerException is
            // rethrown as an IOException that carries only its toString message.
            TransformerFactory.newInstance().newTransformer().transform( new DOMSource( document ), new StreamResult( writer ) );
            return writer.toString();
        }
        catch (TransformerException e)
        {
            throw new IOException( e.toString() );
        }
    }

    public static boolean writeAmf3Value(final DataOutput out, final Object value, final ReferenceStore referenceTable, final IObjectCreator objectCreator) throws IOException
    {

        // Writes byte 17 itself and then passes false down, so the value's own marker follows
        // directly. Object properties and wrapped collections nested inside get no further 17
        // bytes.
        out.write( 17 );
        return writeValueWithMarker( out, value, false, referenceTable, objectCreator );
    }
}
