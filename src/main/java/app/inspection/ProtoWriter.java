/*
 * Encodes protocol-buffer fields into a caller-supplied byte array while advancing a position. The
 * array never grows, so it is sized first from the compute*Size methods, and any write past its
 * end throws IOException. Each field emits a tag varint (the field number shifted left by three,
 * with the wire type in the low bits) and then the value. writeMessage writes the nested message's
 * getSerializedSize as a length, then lets the message write itself into this same writer.
 */
package app.inspection;

import java.io.IOException;
import java.nio.charset.Charset;

/**
 * Writes protocol-buffer wire format into a byte array, for the generated messages in PageProtos.
 * The static compute*Size methods give the bytes each write* method emits, tag included.
 */
public final class ProtoWriter {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final byte[] buffer;
    private int position;

    public ProtoWriter(byte[] buffer) {
        this.buffer = buffer;
        this.position = 0;
    }

    /**
     * The wire type fills the low three bits, which never change the varint length, so it is left
     * out here. Field 15 gives 120, one byte; field 16 gives 128, two bytes.
     */
    public static int computeTagSize(int fieldNumber) {
        return computeRawVarint32Size(fieldNumber << 3);
    }

    public static int computeInt32SizeNoTag(int value) {
        // a negative int32 is sign-extended to 64 bits, so it always takes 10 bytes
        return value >= 0 ? computeRawVarint32Size(value) : 10;
    }

    public static int computeInt32Size(int fieldNumber, int value) {
        return computeTagSize(fieldNumber) + computeInt32SizeNoTag(value);
    }

    public static int computeInt64Size(int fieldNumber, long value) {
        return computeTagSize(fieldNumber) + computeRawVarint64Size(value);
    }

    public static int computeBytesSizeNoTag(byte[] value) {
        return computeRawVarint32Size(value.length) + value.length;
    }

    public static int computeBytesSize(int fieldNumber, byte[] value) {
        return computeTagSize(fieldNumber) + computeBytesSizeNoTag(value);
    }

    public static int computeStringSize(int fieldNumber, String value) {
        // Counts UTF-8 bytes, not chars: "é" is one char but two bytes.
        return computeBytesSize(fieldNumber, value.getBytes(UTF_8));
    }

    public static int computeMessageSize(int fieldNumber, ProtoMessage value) {
        // getSerializedSize refreshes the message's cachedSize. writeMessage computes it again, so
        // both agree as long as the message is not changed in between.
        final int size = value.getSerializedSize();
        return computeTagSize(fieldNumber) + computeRawVarint32Size(size) + size;
    }

    static int computeRawVarint32Size(int value) {
        // The mask treats the int as unsigned, so -1 becomes 0xFFFFFFFF and takes 5 bytes. This is
        // used for tags and lengths.
        return computeRawVarint64Size(value & 0xFFFFFFFFL);
    }

    static int computeRawVarint64Size(long value) {
        // Uses one byte per 7 bits: 0 and 127 take 1 byte, 128 and 300 take 2, and a negative long
        // takes 10 because >>> shifts in zeros.
        int size = 1;
        while ((value & ~0x7FL) != 0) {
            value >>>= 7;
            size++;
        }
        return size;
    }

    public void writeInt32(int fieldNumber, int value) throws IOException {
        writeTag(fieldNumber, WireFormatUtil.WIRETYPE_VARINT);
        // The int widens with sign extension, so a negative value writes 10 bytes, matching
        // computeInt32SizeNoTag.
        writeRawVarint64(value);
    }

    public void writeInt64(int fieldNumber, long value) throws IOException {
        writeTag(fieldNumber, WireFormatUtil.WIRETYPE_VARINT);
        writeRawVarint64(value);
    }

    public void writeBool(int fieldNumber, boolean value) throws IOException {
        writeTag(fieldNumber, WireFormatUtil.WIRETYPE_VARINT);
        // A single byte 0 or 1 is already the varint encoding of false or true.
        writeRawByte(value ? 1 : 0);
    }

    public void writeBytes(int fieldNumber, byte[] value) throws IOException {
        writeTag(fieldNumber, WireFormatUtil.WIRETYPE_LENGTH_DELIMITED);
        writeRawVarint32(value.length);
        writeRawBytes(value);
    }

    public void writeString(int fieldNumber, String value) throws IOException {
        writeBytes(fieldNumber, value.getBytes(UTF_8));
    }

    public void writeMessage(int fieldNumber, ProtoMessage value) throws IOException {
        writeTag(fieldNumber, WireFormatUtil.WIRETYPE_LENGTH_DELIMITED);
        writeRawVarint32(value.getSerializedSize());
        value.writeTo(this);
    }

    private void writeTag(int fieldNumber, int wireType) throws IOException {
        writeRawVarint32((fieldNumber << 3) | wireType);
    }

    void writeRawVarint32(int value) throws IOException {
        writeRawVarint64(value & 0xFFFFFFFFL);
    }

    private void writeRawVarint64(long value) throws IOException {
        // Writes the low 7 bits first, with 0x80 marking that more bytes follow: 300 is written as
        // 0xAC then 0x02.
        while ((value & ~0x7FL) != 0) {
            writeRawByte((int) ((value & 0x7F) | 0x80));
            value >>>= 7;
        }
        writeRawByte((int) value);
    }

    void writeRawBytes(byte[] value) throws IOException {
        // Checked before copying, so a write that does not fit leaves position and buffer
        // unchanged.
        if (value.length > buffer.length - position) {
            throw new IOException("Out of space");
        }
        System.arraycopy(value, 0, buffer, position, value.length);
        position += value.length;
    }

    private void writeRawByte(int value) throws IOException {
        // Checked per byte, so a varint that runs out of space has already written its first bytes
        // when this throws.
        if (position == buffer.length) {
            throw new IOException("Out of space");
        }
        buffer[position++] = (byte) value;
    }
}
