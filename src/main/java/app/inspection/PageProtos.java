/*
 * Defines a set of binary message types in the protocol-buffer wire format, each able to measure,
 * read and write itself. Every class has the same three methods. computeSize totals the encoded
 * length, mergeFrom consumes tags from a ProtoReader until a zero tag or an unhandled one, and
 * writeTo emits present fields in field-number order, followed by what the superclass holds.
 * PageRecord is the outer message and nests one Flags, an array of Bounds and one Entry, while
 * Chunks, Envelope and KeyValue stand alone. computeSize must count exactly what writeTo emits, so
 * the two methods of a class have to change together.
 */
package app.inspection;

import java.io.IOException;

/**
 * The message types are member classes of an interface, which makes each of them implicitly public
 * and static, so callers create them as PageProtos.PageRecord and the like without any outer
 * instance.
 */
public interface PageProtos {

    /**
     * Every scalar field is a boxed type starting at null, and null means absent: computeSize and
     * writeTo skip it, so a field set to 0 is still sent while a null one sends nothing. Nested
     * messages sit in header (Flags, field 38), ranges (repeated Bounds, field 43) and entry
     * (Entry, field 201).
     */
    final class PageRecord extends ExtendableProto<PageRecord> {
        /**
         * Declaration order here does not follow field numbers. For example, revision, etag,
         * lastModified, state, cached and digest are declared late but carry numbers 21 to 30, and
         * only the number decides the key on the wire.
         */
        public String pageId = null;
        public String url = null;
        public Long createdAt = null;
        public Long updatedAt = null;
        public Long size = null;
        public Long version = null;
        public Long width = null;
        public Long height = null;
        public Long offset = null;
        public Long length = null;
        public Long rank = null;
        public Long score = null;
        public String path = null;
        public Long generation = null;
        public Long lastAccess = null;
        public Long expiry = null;
        public Long hits = null;
        public Long misses = null;
        public Long bytesUsed = null;
        public Long ttl = null;
        public Long priority = null;
        public Long weight = null;
        public String contentType = null;
        public String locale = null;
        public Long startTime = null;
        public Long endTime = null;
        public Long timeout = null;
        public String description = null;
        public Long retries = null;
        public Long attempts = null;
        public Long delay = null;
        public Long base = null;
        public Long limit = null;
        public Long quota = null;
        public Long margin = null;
        public Long minimum = null;
        public Long maximum = null;
        public Long revision = null;
        public String etag = null;
        /**
         * When set by mergeFrom this holds only 0 to 6, since other values read from the wire are
         * dropped; a value assigned directly is not checked, and writeTo sends whatever int it
         * holds.
         */
        public Integer state = null;
        public Boolean cached = null;
        public String digest = null;
        public Long lastModified = null;

        /**
         * Starts null and is created on the first field-38 read; later reads merge into that same
         * object rather than replacing it.
         */
        public Flags header;
        /**
         * Starts as the shared zero-length array rather than null, so the size and write loops
         * find nothing and mergeFrom has nothing to copy; every check on it also accepts null.
         */
        public Bounds[] ranges = Bounds.emptyArray();
        /**
         * Starts null and is created on the first field-201 read, after which further reads merge
         * into the existing Entry.
         */
        public Entry entry;

        /**
         * Starts cachedSize at -1, a value no real encoded length can take, so it cannot be
         * mistaken for a computed size.
         */
        public PageRecord() {
            cachedSize = -1;
        }

        @Override
        protected final int computeSize() {
            // Begins from super.computeSize so that bytes the superclass keeps for unknown or
            // extension fields are included, then adds key plus value length for each non-null
            // field. It must test the same fields under the same conditions as writeTo, or the
            // reported size will disagree with the bytes written.
            int size = super.computeSize();
            if (pageId != null) {
                size += ProtoWriter.computeStringSize(1, pageId);
            }
            if (url != null) {
                size += ProtoWriter.computeStringSize(2, url);
            }
            if (createdAt != null) {
                size += ProtoWriter.computeInt64Size(3, createdAt);
            }
            if (updatedAt != null) {
                size += ProtoWriter.computeInt64Size(4, updatedAt);
            }
            // The local int named size shadows the field, so the field is reached as this.size;
            // without the prefix this test and the call below would use the running total instead.
            if (this.size != null) {
                size += ProtoWriter.computeInt64Size(5, this.size);
            }
            if (version != null) {
                size += ProtoWriter.computeInt64Size(6, version);
            }
            if (width != null) {
                size += ProtoWriter.computeInt64Size(7, width);
            }
            if (height != null) {
                size += ProtoWriter.computeInt64Size(8, height);
            }
            if (this.offset != null) {
                size += ProtoWriter.computeInt64Size(9, this.offset);
            }
            if (length != null) {
                size += ProtoWriter.computeInt64Size(10, length);
            }
            if (rank != null) {
                size += ProtoWriter.computeInt64Size(11, rank);
            }
            if (score != null) {
                size += ProtoWriter.computeInt64Size(12, score);
            }
            if (path != null) {
                size += ProtoWriter.computeStringSize(13, path);
            }
            if (generation != null) {
                size += ProtoWriter.computeInt64Size(14, generation);
            }
            if (lastAccess != null) {
                size += ProtoWriter.computeInt64Size(15, lastAccess);
            }
            if (expiry != null) {
                size += ProtoWriter.computeInt64Size(16, expiry);
            }
            if (hits != null) {
                size += ProtoWriter.computeInt64Size(17, hits);
            }
            if (misses != null) {
                size += ProtoWriter.computeInt64Size(18, misses);
            }
            if (bytesUsed != null) {
                size += ProtoWriter.computeInt64Size(19, bytesUsed);
            }
            if (ttl != null) {
                size += ProtoWriter.computeInt64Size(20, ttl);
            }
            // Revision is field 21, so it is counted between ttl (20) and priority (22) even
            // though it is declared much later.
            if (revision != null) {
                size += ProtoWriter.computeInt64Size(21, revision);
            }
            if (priority != null) {
                size += ProtoWriter.computeInt64Size(22, priority);
            }
            if (weight != null) {
                size += ProtoWriter.computeInt64Size(23, weight);
            }
            if (etag != null) {
                size += ProtoWriter.computeStringSize(24, etag);
            }
            if (lastModified != null) {
                size += ProtoWriter.computeInt64Size(25, lastModified);
            }
            if (state != null) {
                size += ProtoWriter.computeInt32Size(26, state);
            }
            if (contentType != null) {
                size += ProtoWriter.computeStringSize(27, contentType);
            }
            if (cached != null) {
                // a bool always takes one byte after its tag
                size += ProtoWriter.computeTagSize(28) + 1;
            }
            if (locale != null) {
                size += ProtoWriter.computeStringSize(29, locale);
            }
            if (digest != null) {
                size += ProtoWriter.computeStringSize(30, digest);
            }
            if (startTime != null) {
                size += ProtoWriter.computeInt64Size(31, startTime);
            }
            if (endTime != null) {
                size += ProtoWriter.computeInt64Size(32, endTime);
            }
            if (timeout != null) {
                size += ProtoWriter.computeInt64Size(33, timeout);
            }
            if (description != null) {
                size += ProtoWriter.computeStringSize(34, description);
            }
            if (retries != null) {
                size += ProtoWriter.computeInt64Size(35, retries);
            }
            if (attempts != null) {
                size += ProtoWriter.computeInt64Size(36, attempts);
            }
            if (delay != null) {
                size += ProtoWriter.computeInt64Size(37, delay);
            }
            // computeMessageSize counts the key, the length prefix and the nested message's own
            // encoded size.
            if (header != null) {
                size += ProtoWriter.computeMessageSize(38, header);
            }
            if (base != null) {
                size += ProtoWriter.computeInt64Size(39, base);
            }
            if (limit != null) {
                size += ProtoWriter.computeInt64Size(40, limit);
            }
            if (quota != null) {
                size += ProtoWriter.computeInt64Size(41, quota);
            }
            if (margin != null) {
                size += ProtoWriter.computeInt64Size(42, margin);
            }
            // Each non-null element costs its own key and length prefix, and null elements are
            // skipped here and in writeTo alike. For example, two Bounds that each encode to 4
            // bytes cost 7 each: 2 key bytes (43<<3|2 = 346 needs two varint bytes), 1 length byte
            // and 4 data bytes, so 14 in total.
            if (ranges != null && ranges.length > 0) {
                for (int i = 0; i < ranges.length; i++) {
                    Bounds element = ranges[i];
                    if (element != null) {
                        size += ProtoWriter.computeMessageSize(43, element);
                    }
                }
            }
            if (minimum != null) {
                size += ProtoWriter.computeInt64Size(44, minimum);
            }
            if (maximum != null) {
                size += ProtoWriter.computeInt64Size(45, maximum);
            }
            // Field 201 gives key 201<<3|2 = 1610, which also needs two varint bytes.
            if (entry != null) {
                size += ProtoWriter.computeMessageSize(201, entry);
            }
            return size;
        }

        @Override
        public final ProtoMessage mergeFrom(ProtoReader input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    // A zero tag ends parsing and returns the message with whatever it has
                    // collected.
                    case 0:
                        return this;
                    case 10:
                        this.pageId = input.readString();
                        break;
                    case 18:
                        this.url = input.readString();
                        break;
                    // Varint fields use wire type 0, so createdAt (field 3) arrives as tag 24 and
                    // updatedAt (field 4) as 32.
                    case 24:
                        this.createdAt = input.readInt64();
                        break;
                    case 32:
                        this.updatedAt = input.readInt64();
                        break;
                    case 40:
                        this.size = input.readInt64();
                        break;
                    case 48:
                        this.version = input.readInt64();
                        break;
                    case 56:
                        this.width = input.readInt64();
                        break;
                    case 64:
                        this.height = input.readInt64();
                        break;
                    case 72:
                        this.offset = input.readInt64();
                        break;
                    case 80:
                        this.length = input.readInt64();
                        break;
                    case 88:
                        this.rank = input.readInt64();
                        break;
                    case 96:
                        this.score = input.readInt64();
                        break;
                    case 106:
                        this.path = input.readString();
                        break;
                    case 112:
                        this.generation = input.readInt64();
                        break;
                    case 120:
                        this.lastAccess = input.readInt64();
                        break;
                    // From field 16 upward the tag exceeds 127, so the key takes two bytes on the
                    // wire; 128 = 16<<3|0.
                    case 128:
                        this.expiry = input.readInt64();
                        break;
                    case 136:
                        this.hits = input.readInt64();
                        break;
                    case 144:
                        this.misses = input.readInt64();
                        break;
                    case 152:
                        this.bytesUsed = input.readInt64();
                        break;
                    case 160:
                        this.ttl = input.readInt64();
                        break;
                    case 168:
                        this.revision = input.readInt64();
                        break;
                    case 176:
                        this.priority = input.readInt64();
                        break;
                    case 184:
                        this.weight = input.readInt64();
                        break;
                    case 194:
                        this.etag = input.readString();
                        break;
                    case 200:
                        this.lastModified = input.readInt64();
                        break;
                    // Tag 208 = 26<<3|0. The varint is always consumed. A value of 3 sets state to
                    // 3, while 9 matches no case and leaves state as it was, null or an earlier
                    // value. The fall-through from case 6 into the empty default does nothing
                    // further.
                    case 208: {
                        // only known enum values are kept
                        int value = input.readInt32();
                        switch (value) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                                this.state = value;
                            default:
                        }
                    }
                    break;
                    case 218:
                        this.contentType = input.readString();
                        break;
                    case 224:
                        this.cached = input.readBool();
                        break;
                    case 234:
                        this.locale = input.readString();
                        break;
                    case 242:
                        this.digest = input.readString();
                        break;
                    case 248:
                        this.startTime = input.readInt64();
                        break;
                    case 256:
                        this.endTime = input.readInt64();
                        break;
                    case 264:
                        this.timeout = input.readInt64();
                        break;
                    case 274:
                        this.description = input.readString();
                        break;
                    case 280:
                        this.retries = input.readInt64();
                        break;
                    case 288:
                        this.attempts = input.readInt64();
                        break;
                    case 296:
                        this.delay = input.readInt64();
                        break;
                    case 306:
                        if (this.header == null) {
                            this.header = new Flags();
                        }
                        // The count covers a run of tag 346 starting at the current one, and the
                        // array grows by that many past the existing elements. The loop reads an
                        // element and then consumes the next tag, which the count says is another
                        // 346. The last element is read without consuming a tag, so the outer
                        // readTag sees the field that follows. For example, with 2 existing ranges
                        // and a run of 3, the new length is 5, indexes 2 and 3 are read in the
                        // loop and index 4 after it.
                        input.readMessage(this.header);
                        break;
                    case 312:
                        this.base = input.readInt64();
                        break;
                    case 320:
                        this.limit = input.readInt64();
                        break;
                    case 328:
                        this.quota = input.readInt64();
                        break;
                    case 336:
                        this.margin = input.readInt64();
                        break;
                    case 346:
                        int arrayLength74 = WireFormatUtil.getRepeatedFieldArrayLength(input, 346);
                        int i74 = ranges == null ? 0 : ranges.length;
                        Bounds[] newArray74 = new Bounds[i74 + arrayLength74];
                        if (i74 != 0) {
                            // Copying the earlier elements keeps occurrences that were separated
                            // by other fields, so all of them accumulate.
                            System.arraycopy(ranges, 0, newArray74, 0, i74);
                        }
                        for (; i74 < newArray74.length - 1; i74++) {
                            newArray74[i74] = new Bounds();
                            input.readMessage(newArray74[i74]);
                            input.readTag();
                        }
                        newArray74[i74] = new Bounds();
                        input.readMessage(newArray74[i74]);
                        this.ranges = newArray74;
                        break;
                    case 352:
                        this.minimum = input.readInt64();
                        break;
                    case 360:
                        this.maximum = input.readInt64();
                        break;
                    // 1610 = 201<<3|2, the length-delimited key of the entry field.
                    case 1610:
                        if (this.entry == null) {
                            this.entry = new Entry();
                        }
                        input.readMessage(this.entry);
                        break;
                    // Tags not listed, including a known field sent with another wire type (for
                    // example pageId as varint tag 8), go to storeUnknownField. When that returns
                    // false, mergeFrom returns at once with the fields read so far.
                    default:
                        if (!super.storeUnknownField(input, tag)) {
                            return this;
                        }
                }
            }
        }

        @Override
        public final void writeTo(ProtoWriter output) throws IOException {
            if (pageId != null) {
                output.writeString(1, pageId);
            }
            if (url != null) {
                output.writeString(2, url);
            }
            if (createdAt != null) {
                output.writeInt64(3, createdAt);
            }
            if (updatedAt != null) {
                output.writeInt64(4, updatedAt);
            }
            if (this.size != null) {
                output.writeInt64(5, this.size);
            }
            if (version != null) {
                output.writeInt64(6, version);
            }
            if (width != null) {
                output.writeInt64(7, width);
            }
            if (height != null) {
                output.writeInt64(8, height);
            }
            if (this.offset != null) {
                output.writeInt64(9, this.offset);
            }
            if (length != null) {
                output.writeInt64(10, length);
            }
            if (rank != null) {
                output.writeInt64(11, rank);
            }
            if (score != null) {
                output.writeInt64(12, score);
            }
            if (path != null) {
                output.writeString(13, path);
            }
            if (generation != null) {
                output.writeInt64(14, generation);
            }
            if (lastAccess != null) {
                output.writeInt64(15, lastAccess);
            }
            if (expiry != null) {
                output.writeInt64(16, expiry);
            }
            if (hits != null) {
                output.writeInt64(17, hits);
            }
            if (misses != null) {
                output.writeInt64(18, misses);
            }
            if (bytesUsed != null) {
                output.writeInt64(19, bytesUsed);
            }
            if (ttl != null) {
                output.writeInt64(20, ttl);
            }
            if (revision != null) {
                output.writeInt64(21, revision);
            }
            if (priority != null) {
                output.writeInt64(22, priority);
            }
            if (weight != null) {
                output.writeInt64(23, weight);
            }
            if (etag != null) {
                output.writeString(24, etag);
            }
            if (lastModified != null) {
                output.writeInt64(25, lastModified);
            }
            if (state != null) {
                output.writeInt32(26, state);
            }
            if (contentType != null) {
                output.writeString(27, contentType);
            }
            if (cached != null) {
                output.writeBool(28, cached);
            }
            if (locale != null) {
                output.writeString(29, locale);
            }
            if (digest != null) {
                output.writeString(30, digest);
            }
            if (startTime != null) {
                output.writeInt64(31, startTime);
            }
            if (endTime != null) {
                output.writeInt64(32, endTime);
            }
            if (timeout != null) {
                output.writeInt64(33, timeout);
            }
            if (description != null) {
                output.writeString(34, description);
            }
            if (retries != null) {
                output.writeInt64(35, retries);
            }
            if (attempts != null) {
                output.writeInt64(36, attempts);
            }
            if (delay != null) {
                output.writeInt64(37, delay);
            }
            if (header != null) {
                output.writeMessage(38, header);
            }
            if (base != null) {
                output.writeInt64(39, base);
            }
            if (limit != null) {
                output.writeInt64(40, limit);
            }
            if (quota != null) {
                output.writeInt64(41, quota);
            }
            if (margin != null) {
                output.writeInt64(42, margin);
            }
            // Writes one field-43 message per non-null element, the same repeated form that case
            // 346 reads back.
            if (ranges != null && ranges.length > 0) {
                for (int i = 0; i < ranges.length; i++) {
                    Bounds element = ranges[i];
                    if (element != null) {
                        output.writeMessage(43, element);
                    }
                }
            }
            if (minimum != null) {
                output.writeInt64(44, minimum);
            }
            if (maximum != null) {
                output.writeInt64(45, maximum);
            }
            if (entry != null) {
                output.writeMessage(201, entry);
            }
            // Superclass data goes last, after all known fields.
            super.writeTo(output);
        }

        /**
         * A pair of optional int64 values, start as field 1 and end as field 2; nothing here
         * checks how they relate.
         */
        public static final class Bounds extends ExtendableProto<Bounds> {
            public Long start = null;
            public Long end = null;

            public Bounds() {
                cachedSize = -1;
            }

            /**
             * Lazily creates one zero-length array shared by all callers. The outer null test
             * avoids the lock once the array exists. The inner test, under the lock, keeps threads
             * that both saw null from storing different instances. A zero-length array has no
             * elements to change, so sharing it needs no copies.
             */
            public static Bounds[] emptyArray() {
                if (emptyCache == null) {
                    synchronized (ProtoInternal.LAZY_INIT_LOCK) {
                        if (emptyCache == null) emptyCache = new Bounds[0];
                    }
                }
                return emptyCache;
            }

            @Override
            protected final int computeSize() {
                int size = super.computeSize();
                if (start != null) {
                    size += ProtoWriter.computeInt64Size(1, start);
                }
                if (end != null) {
                    size += ProtoWriter.computeInt64Size(2, end);
                }
                return size;
            }

            @Override
            public final ProtoMessage mergeFrom(ProtoReader input) throws IOException {
                // Tag 8 = 1<<3|0 for start and 16 = 2<<3|0 for end; repeated occurrences
                // overwrite.
                while (true) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            return this;
                        case 8:
                            this.start = input.readInt64();
                            break;
                        case 16:
                            this.end = input.readInt64();
                            break;
                        default:
                            if (!super.storeUnknownField(input, tag)) {
                                return this;
                            }
                    }
                }
            }

            /**
             * Writes start, then end, then superclass data, matching computeSize field for field.
             */
            @Override
            public final void writeTo(ProtoWriter output) throws IOException {
                if (start != null) {
                    output.writeInt64(1, start);
                }
                if (end != null) {
                    output.writeInt64(2, end);
                }
                super.writeTo(output);
            }

            /**
             * Marked volatile so a thread that reads a non-null value also sees the fully created
             * array.
             */
            private static volatile Bounds[] emptyCache;
        }
    }

    /**
     * since is int64 field 1, level is int32 field 2, enabled is bool field 3 and codes is
     * repeated int32 field 4. mergeFrom accepts codes in both unpacked and packed form, and
     * writeTo always sends it unpacked.
     */
    final class Flags extends ExtendableProto<Flags> {
        public Long since = null;
        public Integer level = null;
        public Boolean enabled = null;
        /**
         * Starts as a shared empty int array, so the size and write loops skip it until values are
         * added.
         */
        public int[] codes = WireFormatUtil.EMPTY_INT_ARRAY;

        public Flags() {
            cachedSize = -1;
        }

        @Override
        protected final int computeSize() {
            int size = super.computeSize();
            if (since != null) {
                size += ProtoWriter.computeInt64Size(1, since);
            }
            if (level != null) {
                size += ProtoWriter.computeInt32Size(2, level);
            }
            if (enabled != null) {
                // a bool always takes one byte after its tag
                size += ProtoWriter.computeTagSize(3) + 1;
            }
            // Counts the unpacked form, one key byte per value (4<<3|0 = 32 fits in one byte) plus
            // each varint. For example, codes {1, 300} give dataSize 1 + 2 = 3, plus 2 key bytes,
            // for 5.
            if (codes != null && codes.length > 0) {
                int dataSize = 0;
                for (int i = 0; i < codes.length; i++) {
                    dataSize += ProtoWriter.computeInt32SizeNoTag(codes[i]);
                }
                size += dataSize + codes.length * 1;
            }
            return size;
        }

        @Override
        public final ProtoMessage mergeFrom(ProtoReader input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 8:
                        this.since = input.readInt64();
                        break;
                    case 16:
                        this.level = input.readInt32();
                        break;
                    case 24:
                        this.enabled = input.readBool();
                        break;
                    // Unpacked form, tag 32 = 4<<3|0. It uses the same run-counting and
                    // tag-consuming scheme as case 346 of PageRecord, appending after the existing
                    // codes.
                    case 32: {
                        int arrayLength4 = WireFormatUtil.getRepeatedFieldArrayLength(input, 32);
                        int i4 = codes == null ? 0 : codes.length;
                        int[] newArray4 = new int[i4 + arrayLength4];
                        if (i4 != 0) {
                            System.arraycopy(codes, 0, newArray4, 0, i4);
                        }
                        for (; i4 < newArray4.length - 1; i4++) {
                            newArray4[i4] = input.readInt32();
                            input.readTag();
                        }
                        newArray4[i4] = input.readInt32();
                        this.codes = newArray4;
                    }
                    break;
                    // Packed form, tag 34 = 4<<3|2. pushLimit confines reads to the length prefix,
                    // and popLimit restores the outer limit so the loop resumes with the next
                    // field. For example, a prefix of 3 holding the varints for 1 and 300 (1 and 2
                    // bytes) gives count4 = 2, and the array grows by 2.
                    case 34: {
                        // packed encoding: count the values first, then rewind and read them
                        int length4 = input.pushLimit(input.readInt32());
                        int pos4 = input.getPosition();
                        int count4 = 0;
                        while (input.getBytesUntilLimit() > 0) {
                            input.readInt32();
                            count4++;
                        }
                        input.rewindToPosition(pos4);
                        int i4 = codes == null ? 0 : codes.length;
                        int[] newArray4 = new int[i4 + count4];
                        if (i4 != 0) {
                            System.arraycopy(codes, 0, newArray4, 0, i4);
                        }
                        for (; i4 < newArray4.length; i4++) {
                            newArray4[i4] = input.readInt32();
                        }
                        this.codes = newArray4;
                        input.popLimit(length4);
                    }
                    break;
                    default:
                        if (!super.storeUnknownField(input, tag)) {
                            return this;
                        }
                }
            }
        }

        @Override
        public final void writeTo(ProtoWriter output) throws IOException {
            if (since != null) {
                output.writeInt64(1, since);
            }
            if (level != null) {
                output.writeInt32(2, level);
            }
            if (enabled != null) {
                output.writeBool(3, enabled);
            }
            // One key per value, the unpacked form that case 32 reads and that computeSize counts.
            if (codes != null && codes.length > 0) {
                for (int i = 0; i < codes.length; i++) {
                    output.writeInt32(4, codes[i]);
                }
            }
            super.writeTo(output);
        }
    }

    /**
     * Uses field numbers 1, 3 and 4; there is no field 2, so an incoming field 2 is passed to
     * storeUnknownField.
     */
    final class Entry extends ExtendableProto<Entry> {
        public Long id = null;
        public String name = null;
        public byte[] data = null;

        public Entry() {
            cachedSize = -1;
        }

        @Override
        protected final int computeSize() {
            int size = super.computeSize();
            if (id != null) {
                size += ProtoWriter.computeInt64Size(1, id);
            }
            if (name != null) {
                size += ProtoWriter.computeStringSize(3, name);
            }
            // An empty array is present rather than absent, so it still costs a key and a zero
            // length, two bytes, while null costs nothing.
            if (data != null) {
                size += ProtoWriter.computeBytesSize(4, data);
            }
            return size;
        }

        @Override
        public final ProtoMessage mergeFrom(ProtoReader input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 8:
                        this.id = input.readInt64();
                        break;
                    case 26:
                        this.name = input.readString();
                        break;
                    case 34:
                        this.data = input.readBytes();
                        break;
                    default:
                        if (!super.storeUnknownField(input, tag)) {
                            return this;
                        }
                }
            }
        }

        @Override
        public final void writeTo(ProtoWriter output) throws IOException {
            if (id != null) {
                output.writeInt64(1, id);
            }
            if (name != null) {
                output.writeString(3, name);
            }
            if (data != null) {
                output.writeBytes(4, data);
            }
            super.writeTo(output);
        }
    }

    /**
     * Four independent optional byte arrays in fields 1 to 4, each length-delimited. Reading a
     * field again replaces the earlier array instead of appending to it.
     */
    final class Chunks extends ExtendableProto<Chunks> {
        public byte[] first = null;
        public byte[] second = null;
        public byte[] third = null;
        public byte[] fourth = null;

        public Chunks() {
            cachedSize = -1;
        }

        @Override
        protected final int computeSize() {
            int size = super.computeSize();
            if (first != null) {
                size += ProtoWriter.computeBytesSize(1, first);
            }
            if (second != null) {
                size += ProtoWriter.computeBytesSize(2, second);
            }
            if (third != null) {
                size += ProtoWriter.computeBytesSize(3, third);
            }
            if (fourth != null) {
                size += ProtoWriter.computeBytesSize(4, fourth);
            }
            return size;
        }

        @Override
        public final ProtoMessage mergeFrom(ProtoReader input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 10:
                        this.first = input.readBytes();
                        break;
                    case 18:
                        this.second = input.readBytes();
                        break;
                    case 26:
                        this.third = input.readBytes();
                        break;
                    case 34:
                        this.fourth = input.readBytes();
                        break;
                    default:
                        if (!super.storeUnknownField(input, tag)) {
                            return this;
                        }
                }
            }
        }

        @Override
        public final void writeTo(ProtoWriter output) throws IOException {
            if (first != null) {
                output.writeBytes(1, first);
            }
            if (second != null) {
                output.writeBytes(2, second);
            }
            if (third != null) {
                output.writeBytes(3, third);
            }
            if (fourth != null) {
                output.writeBytes(4, fourth);
            }
            super.writeTo(output);
        }
    }

    /**
     * blobs is repeated bytes field 1, payload is bytes field 2, and kind and mode are int fields
     * 3 and 4 that mergeFrom keeps only when they are 0 or 1.
     */
    final class Envelope extends ExtendableProto<Envelope> {
        /**
         * Starts as the shared empty byte[][] array, so no blobs are counted or written until some
         * are read or assigned.
         */
        public byte[][] blobs = WireFormatUtil.EMPTY_BYTES_ARRAY;
        public byte[] payload = null;
        public Integer kind = null;
        public Integer mode = null;

        public Envelope() {
            cachedSize = -1;
        }

        @Override
        protected final int computeSize() {
            int size = super.computeSize();
            // Only non-null elements are counted and keyed. For example, {a 3-byte array, null, an
            // empty array} gives count 2 and dataSize (1 + 3) + (1 + 0) = 5, plus 2 key bytes, for
            // 7.
            if (blobs != null && blobs.length > 0) {
                int dataSize = 0;
                int count = 0;
                for (int i = 0; i < blobs.length; i++) {
                    byte[] element = blobs[i];
                    if (element != null) {
                        count++;
                        dataSize += ProtoWriter.computeBytesSizeNoTag(element);
                    }
                }
                size += dataSize + count * 1;
            }
            if (payload != null) {
                size += ProtoWriter.computeBytesSize(2, payload);
            }
            if (kind != null) {
                size += ProtoWriter.computeInt32Size(3, kind);
            }
            if (mode != null) {
                size += ProtoWriter.computeInt32Size(4, mode);
            }
            return size;
        }

        @Override
        public final ProtoMessage mergeFrom(ProtoReader input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 10:
                        // Repeated bytes under tag 10 = 1<<3|2, read with the same run-counting
                        // scheme as the other repeated fields and appended after any existing
                        // blobs.
                        int arrayLength10 = WireFormatUtil.getRepeatedFieldArrayLength(input, 10);
                        int i10 = blobs == null ? 0 : blobs.length;
                        byte[][] newArray10 = new byte[i10 + arrayLength10][];
                        if (i10 != 0) {
                            System.arraycopy(blobs, 0, newArray10, 0, i10);
                        }
                        for (; i10 < newArray10.length - 1; i10++) {
                            newArray10[i10] = input.readBytes();
                            input.readTag();
                        }
                        newArray10[i10] = input.readBytes();
                        this.blobs = newArray10;
                        break;
                    case 18:
                        this.payload = input.readBytes();
                        break;
                    // Tag 24 = 3<<3|0. Values other than 0 and 1 are consumed and dropped, leaving
                    // kind unchanged.
                    case 24: {
                        // only known enum values are kept
                        int value = input.readInt32();
                        switch (value) {
                            case 0:
                            case 1:
                                this.kind = value;
                            default:
                        }
                    }
                    break;
                    // Tag 32 = 4<<3|0, with the same rule as kind: only 0 or 1 is stored.
                    case 32: {
                        // only known enum values are kept
                        int value = input.readInt32();
                        switch (value) {
                            case 0:
                            case 1:
                                this.mode = value;
                            default:
                        }
                    }
                    break;
                    default:
                        if (!super.storeUnknownField(input, tag)) {
                            return this;
                        }
                }
            }
        }

        @Override
        public final void writeTo(ProtoWriter output) throws IOException {
            // One field-1 entry per non-null element; skipping nulls keeps the output in step with
            // the count in computeSize.
            if (blobs != null && blobs.length > 0) {
                for (int i = 0; i < blobs.length; i++) {
                    byte[] element = blobs[i];
                    if (element != null) {
                        output.writeBytes(1, element);
                    }
                }
            }
            if (payload != null) {
                output.writeBytes(2, payload);
            }
            if (kind != null) {
                output.writeInt32(3, kind);
            }
            if (mode != null) {
                output.writeInt32(4, mode);
            }
            super.writeTo(output);
        }
    }

    /**
     * Two optional byte arrays, key as field 1 and value as field 2. A repeated occurrence
     * replaces the earlier array, and an empty array is still encoded while null is omitted.
     */
    final class KeyValue extends ExtendableProto<KeyValue> {
        public byte[] key = null;
        public byte[] value = null;

        public KeyValue() {
            cachedSize = -1;
        }

        @Override
        protected final int computeSize() {
            int size = super.computeSize();
            if (key != null) {
                size += ProtoWriter.computeBytesSize(1, key);
            }
            if (value != null) {
                size += ProtoWriter.computeBytesSize(2, value);
            }
            return size;
        }

        @Override
        public final ProtoMessage mergeFrom(ProtoReader input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 10:
                        this.key = input.readBytes();
                        break;
                    case 18:
                        this.value = input.readBytes();
                        break;
                    default:
                        if (!super.storeUnknownField(input, tag)) {
                            return this;
                        }
                }
            }
        }

        @Override
        public final void writeTo(ProtoWriter output) throws IOException {
            if (key != null) {
                output.writeBytes(1, key);
            }
            if (value != null) {
                output.writeBytes(2, value);
            }
            super.writeTo(output);
        }
    }
}
