/*
 * Round-trips PageProtos messages through ProtoWriter and ProtoReader. write sizes a byte array
 * from getSerializedSize and serializes into it, so the computed size and the writer's output must
 * agree. The first test fills every kind of field and reads each one back. The second feeds in
 * hand-built packed bytes plus an unknown field, and checks that both survive a further write and
 * read.
 */
package app.inspection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class PageProtosTest {

	private static byte[] write(ProtoMessage message) throws Exception {
		byte[] bytes = new byte[message.getSerializedSize()];
		message.writeTo(new ProtoWriter(bytes));
		return bytes;
	}

	@Test
	public void pageRecordReadsBackWhatWasWritten() throws Exception {
		PageProtos.PageRecord record = new PageProtos.PageRecord();
		// A non-ASCII character checks that multi-byte characters survive the round trip.
		record.pageId = "page-\u00e91";
		record.createdAt = 1735689600123L;
		// A negative value exercises the signed encoding of offset.
		record.offset = -5L;
		record.cached = true;
		record.header = new PageProtos.Flags();
		record.header.level = 3;
		// 300 and -2 check multi-byte and negative integers in the repeated codes.
		record.header.codes = new int[] { 1, 300, -2 };
		PageProtos.PageRecord.Bounds first = new PageProtos.PageRecord.Bounds();
		first.start = 0L;
		first.end = 99L;
		PageProtos.PageRecord.Bounds second = new PageProtos.PageRecord.Bounds();
		// second leaves start unset, so the read side must keep it null rather than 0.
		second.end = 200L;
		record.ranges = new PageProtos.PageRecord.Bounds[] { first, second };
		record.entry = new PageProtos.Entry();
		record.entry.name = "entry";
		record.entry.data = new byte[] { 1, 2, 3 };
		record.maximum = 45L;

		PageProtos.PageRecord read = new PageProtos.PageRecord();
		// mergeFrom fills the empty message from the written bytes.
		read.mergeFrom(new ProtoReader(write(record)));

		assertEquals("page-\u00e91", read.pageId);
		assertEquals(Long.valueOf(1735689600123L), read.createdAt);
		assertEquals(Long.valueOf(-5L), read.offset);
		assertEquals(Boolean.TRUE, read.cached);
		assertEquals(Integer.valueOf(3), read.header.level);
		assertArrayEquals(new int[] { 1, 300, -2 }, read.header.codes);
		assertEquals(2, read.ranges.length);
		assertEquals(Long.valueOf(99L), read.ranges[0].end);
		assertNull(read.ranges[1].start);
		assertEquals(Long.valueOf(200L), read.ranges[1].end);
		assertEquals("entry", read.entry.name);
		assertArrayEquals(new byte[] { 1, 2, 3 }, read.entry.data);
		assertEquals(Long.valueOf(45L), read.maximum);
	}

	@Test
	public void packedCodesAreReadAndUnknownFieldsAreKept() throws Exception {
		// Flags field 4 packed (tag 34: length 3, values 5 and 300), then field 9 unknown to Flags
		byte[] wire = { 34, 3, 5, (byte) 0xAC, 0x02, 72, 7 };
		PageProtos.Flags flags = new PageProtos.Flags();
		flags.mergeFrom(new ProtoReader(wire));
		assertArrayEquals(new int[] { 5, 300 }, flags.codes);

		// Writing the parsed flags and reading them again checks that the codes survive a second
		// round trip.
		PageProtos.Flags again = new PageProtos.Flags();
		again.mergeFrom(new ProtoReader(write(flags)));
		assertArrayEquals(new int[] { 5, 300 }, again.codes);
		// The expected bytes fix the exact output, including the unknown field's bytes kept at the
		// end.
		assertArrayEquals(new byte[] { 32, 5, 32, (byte) 0xAC, 0x02, 72, 7 }, write(again));
	}
}
