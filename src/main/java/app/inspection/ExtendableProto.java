package app.inspection;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A message that keeps the fields it does not know, tag and value as read, and writes them back
 * after its own fields.
 */
public abstract class ExtendableProto<M extends ExtendableProto<M>> extends ProtoMessage {
    private List<byte[]> unknownFields;

    @Override
    protected int computeSize() {
        int size = 0;
        if (unknownFields != null) {
            for (byte[] field : unknownFields) {
                size += field.length;
            }
        }
        return size;
    }

    @Override
    public void writeTo(ProtoWriter output) throws IOException {
        if (unknownFields != null) {
            for (byte[] field : unknownFields) {
                output.writeRawBytes(field);
            }
        }
    }

    /**
     * Skips the field whose tag was just read and keeps its bytes. Returns false for an end-group
     * tag, which ends the message being read.
     */
    protected final boolean storeUnknownField(ProtoReader input, int tag) throws IOException {
        final int start = input.getPosition();
        if (!input.skipField(tag)) {
            return false;
        }
        final byte[] value = input.getData(start, input.getPosition() - start);
        final byte[] field = new byte[ProtoWriter.computeRawVarint32Size(tag) + value.length];
        final ProtoWriter writer = new ProtoWriter(field);
        writer.writeRawVarint32(tag);
        writer.writeRawBytes(value);
        if (unknownFields == null) {
            unknownFields = new ArrayList<byte[]>();
        }
        unknownFields.add(field);
        return true;
    }
}
