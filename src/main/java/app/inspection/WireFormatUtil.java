package app.inspection;

import java.io.IOException;

/**
 * Wire-format constants and helpers for the generated messages in PageProtos. A tag is
 * (field number << 3) | wire type.
 */
public final class WireFormatUtil {
    public static final int WIRETYPE_VARINT = 0;
    public static final int WIRETYPE_FIXED64 = 1;
    public static final int WIRETYPE_LENGTH_DELIMITED = 2;
    public static final int WIRETYPE_START_GROUP = 3;
    public static final int WIRETYPE_END_GROUP = 4;
    public static final int WIRETYPE_FIXED32 = 5;

    public static final int[] EMPTY_INT_ARRAY = new int[0];
    public static final byte[][] EMPTY_BYTES_ARRAY = new byte[0][];

    private WireFormatUtil() {
    }

    /**
     * Counts the run of consecutive fields with this tag, starting with the one whose tag was just
     * read, and leaves the input where it was.
     */
    public static int getRepeatedFieldArrayLength(ProtoReader input, int tag) throws IOException {
        int count = 1;
        final int start = input.getPosition();
        input.skipField(tag);
        while (input.readTag() == tag) {
            input.skipField(tag);
            count++;
        }
        input.rewindToPosition(start);
        return count;
    }
}
