package app.inspection;

import java.io.IOException;
import java.nio.charset.Charset;

/**
 * Reads protocol-buffer wire format (varints, length-delimited values, tags) from a byte array, for
 * the generated messages in PageProtos. A limit bounds the message being read; readTag returns 0 at
 * the limit.
 */
public final class ProtoReader {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final byte[] buffer;
    private int position;
    private int limit;
    private int lastTag;

    public ProtoReader(byte[] buffer) {
        this.buffer = buffer;
        this.position = 0;
        this.limit = buffer.length;
    }

    /** Reads the next tag, or returns 0 at the end of the input or of the current limit. */
    public int readTag() throws IOException {
        if (position == limit) {
            lastTag = 0;
            return 0;
        }
        lastTag = readRawVarint32();
        if ((lastTag >>> 3) == 0) {
            throw new IOException("Invalid tag " + lastTag);
        }
        return lastTag;
    }

    public int readInt32() throws IOException {
        return (int) readRawVarint64();
    }

    public long readInt64() throws IOException {
        return readRawVarint64();
    }

    public boolean readBool() throws IOException {
        return readRawVarint64() != 0;
    }

    public byte[] readBytes() throws IOException {
        final int length = readRawVarint32();
        final byte[] bytes = getData(position, length);
        position += length;
        return bytes;
    }

    public String readString() throws IOException {
        return new String(readBytes(), UTF_8);
    }

    /** Reads a length-delimited message into message. */
    public void readMessage(ProtoMessage message) throws IOException {
        final int oldLimit = pushLimit(readRawVarint32());
        message.mergeFrom(this);
        if (lastTag != 0) {
            throw new IOException("Message ended by an end-group tag");
        }
        popLimit(oldLimit);
    }

    /** Limits reading to the next byteLimit bytes; returns the limit to hand to popLimit. */
    public int pushLimit(int byteLimit) throws IOException {
        if (byteLimit < 0 || byteLimit > limit - position) {
            throw new IOException("Truncated message");
        }
        final int oldLimit = limit;
        limit = position + byteLimit;
        return oldLimit;
    }

    public void popLimit(int oldLimit) {
        limit = oldLimit;
    }

    public int getBytesUntilLimit() {
        return limit - position;
    }

    public int getPosition() {
        return position;
    }

    /** Moves back to a position returned by getPosition. */
    public void rewindToPosition(int position) {
        if (position < 0 || position > this.position) {
            throw new IllegalArgumentException("Cannot rewind to " + position);
        }
        this.position = position;
    }

    /** Skips the value of the field whose tag was just read; returns false for an end-group tag. */
    boolean skipField(int tag) throws IOException {
        switch (tag & 7) {
            case WireFormatUtil.WIRETYPE_VARINT:
                readRawVarint64();
                return true;
            case WireFormatUtil.WIRETYPE_FIXED64:
                skipRawBytes(8);
                return true;
            case WireFormatUtil.WIRETYPE_LENGTH_DELIMITED:
                skipRawBytes(readRawVarint32());
                return true;
            case WireFormatUtil.WIRETYPE_START_GROUP:
                while (true) {
                    final int inner = readTag();
                    if (inner == 0 || !skipField(inner)) {
                        break;
                    }
                }
                if (lastTag != (((tag >>> 3) << 3) | WireFormatUtil.WIRETYPE_END_GROUP)) {
                    throw new IOException("Unterminated group");
                }
                return true;
            case WireFormatUtil.WIRETYPE_END_GROUP:
                return false;
            case WireFormatUtil.WIRETYPE_FIXED32:
                skipRawBytes(4);
                return true;
            default:
                throw new IOException("Invalid wire type in tag " + tag);
        }
    }

    /** Copies length bytes from start, which must lie within the current limit. */
    byte[] getData(int start, int length) throws IOException {
        if (length < 0 || start + length > limit) {
            throw new IOException("Truncated message");
        }
        final byte[] bytes = new byte[length];
        System.arraycopy(buffer, start, bytes, 0, length);
        return bytes;
    }

    private void skipRawBytes(int length) throws IOException {
        if (length < 0 || length > limit - position) {
            throw new IOException("Truncated message");
        }
        position += length;
    }

    private int readRawVarint32() throws IOException {
        return (int) readRawVarint64();
    }

    private long readRawVarint64() throws IOException {
        long result = 0;
        for (int shift = 0; shift < 64; shift += 7) {
            if (position == limit) {
                throw new IOException("Truncated message");
            }
            final byte b = buffer[position++];
            result |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return result;
            }
        }
        throw new IOException("Malformed varint");
    }
}
