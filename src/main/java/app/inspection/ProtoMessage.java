package app.inspection;

import java.io.IOException;

/**
 * Base of the generated messages in PageProtos: computeSize and writeTo emit the fields, mergeFrom
 * reads them back.
 */
public abstract class ProtoMessage {
    /** Size from the last getSerializedSize, or -1 before any. */
    protected int cachedSize = -1;

    /** Computes the encoded size and keeps it in cachedSize. */
    public int getSerializedSize() {
        cachedSize = computeSize();
        return cachedSize;
    }

    /** Number of bytes writeTo emits; a message with no fields set takes none. */
    protected int computeSize() {
        return 0;
    }

    public void writeTo(ProtoWriter output) throws IOException {
    }

    public abstract ProtoMessage mergeFrom(ProtoReader input) throws IOException;
}
