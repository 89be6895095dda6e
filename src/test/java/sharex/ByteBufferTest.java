/*
 * Covers the segment-based byte buffer: Segment splitting, moving and compacting, the SegmentPool
 * free list, and SegmentedByteString views over a Buffer. It also covers the stream and timeout
 * adapters wrapped around sinks and sources. SegmentPool is static and shared between tests, so
 * emptyThePool clears it before each one and byte counts can be asserted exactly. Segments hold
 * 8192 bytes, and several numbers below follow from that size. RecordingSink and SlowSource are
 * fakes whose stalls and failures drive the timeout wrappers past a deadline.
 */
package sharex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;

public class ByteBufferTest {
    @Before
    public void emptyThePool() {
        SegmentPool.pool = null;
        SegmentPool.poolByteCount = 0;
    }

    static byte[] bytes(int count) {
        byte[] data = new byte[count];
        for (int i = 0; i < count; i++) {
            // Multiplying by 7 makes neighbouring bytes differ, so a copy that is off by one shows
            // up in comparisons.
            data[i] = (byte) (i * 7);
        }
        return data;
    }

    static Buffer buffer(byte[] data) {
        Buffer buffer = new Buffer();
        buffer.write(data, 0, data.length);
        return buffer;
    }

    static Segment ring(Segment segment) {
        // A segment linked to itself is a one-element circular list, which split needs so it can
        // link the new prefix in as prev.
        segment.next = segment.prev = segment;
        return segment;
    }

    @Test
    public void segmentSplitsSharingLargePrefixesAndCopyingSmallOnes() {
        Segment segment = ring(new Segment(bytes(4000), 0, 4000, false, true));
        // The 100-byte prefix is copied into a new array, while the 2000-byte one below shares the
        // source array, so the sharing threshold lies between those sizes. Each prefix is linked
        // in as prev, and the original's pos advances past it.
        Segment small = segment.split(100);
        assertSame(small, segment.prev);
        assertNotSame(segment.data, small.data);
        assertEquals(100, small.limit - small.pos);
        assertEquals(100, segment.pos);
        Segment large = segment.split(2000);
        // Sharing marks both segments shared and leaves the prefix without ownership; pos moves
        // from 100 to 2100.
        assertSame(segment.data, large.data);
        assertTrue(segment.shared && large.shared && !large.owner);
        assertEquals(2100, segment.pos);
        try {
            segment.split(0);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        Segment copy = segment.unsharedCopy();
        assertNotSame(segment.data, copy.data);
        assertTrue(copy.owner && !copy.shared);
    }

    @Test
    public void writeToShiftsTheSinkAndCompactMergesIntoThePreviousSegment() {
        Segment sink = new Segment();
        // The sink holds 4000 bytes in the back half of its 8192-byte array, so 1000 more cannot
        // go after 8000. writeTo first moves the existing bytes to the front, giving pos 0 and
        // limit 4000, then appends, reaching limit 5000 with the source's last byte at index 4999.
        sink.pos = 4000;
        sink.limit = 8000;
        Segment source = new Segment(bytes(1000), 0, 1000, false, true);
        source.writeTo(sink, 1000);
        assertEquals(0, sink.pos);
        assertEquals(5000, sink.limit);
        assertEquals(bytes(1000)[999], sink.data[4999]);
        try {
            // A segment built with owner false cannot be written into.
            source.writeTo(new Segment(new byte[8192], 0, 0, false, false), 1);
            fail();
        } catch (IllegalArgumentException expected) {
        }

        Segment head = ring(new Segment());
        head.limit = 100;
        Segment tail = head.pushAfter(new Segment());
        tail.limit = 50;
        // The tail's 50 bytes fit after the head's 100, so compact moves them into head, unlinks
        // the tail and recycles it, which is why the pool now counts one 8192-byte segment.
        tail.compact();
        assertSame(head, head.next);
        assertEquals(150, head.limit);
        assertEquals(8192, SegmentPool.poolByteCount);
    }

    @Test
    public void poolRecyclesUpToItsCap() {
        for (int i = 0; i < 10; i++) {
            SegmentPool.recycle(new Segment());
        }
        // The pool stops at 65536 bytes, eight segments, so the last two recycled are dropped.
        assertEquals(65536, SegmentPool.poolByteCount);
        SegmentPool.recycle(new Segment(new byte[8192], 0, 0, true, false));
        assertEquals(65536, SegmentPool.poolByteCount);
        // obtain hands back a pooled segment emptied to limit 0 and lowers the count by one
        // segment, 65536 minus 8192.
        Segment reused = SegmentPool.obtain();
        assertEquals(0, reused.limit);
        assertEquals(57344, SegmentPool.poolByteCount);
        try {
            // A segment still linked into a list, even to itself, is refused.
            SegmentPool.recycle(ring(new Segment()));
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void segmentedByteStringViewsTheBuffersSegments() {
        byte[] data = bytes(20000);
        Buffer buffer = buffer(data);
        // A 19000-byte view over a 20000-byte buffer spans three segments of 8192, 8192 and 2616
        // bytes.
        SegmentedByteString view = new SegmentedByteString(buffer, 19000);
        ByteString plain = new ByteString(java.util.Arrays.copyOf(data, 19000));
        assertEquals(19000, view.size());
        assertEquals(3, view.segments.length);
        // Index 8197 lies 5 bytes into the second segment.
        assertEquals(data[8192 + 5], view.getByte(8192 + 5));
        // Equality and hashCode must agree with a plain ByteString of the same bytes, in both
        // directions.
        assertEquals(plain, view);
        assertEquals(view, plain);
        assertEquals(plain.hashCode(), view.hashCode());
        assertArrayEquals(plain.toByteArray(), view.toByteArray());
        // Bytes 8000 to 8500 cross the segment boundary at 8192. Shifting the other side by one
        // must fail, and a range running past the view's end at 19000 must give false rather than
        // throw.
        assertTrue(view.rangeEquals(8000, plain, 8000, 500));
        assertFalse(view.rangeEquals(8000, plain, 8001, 500));
        assertFalse(view.rangeEquals(18900, plain, 0, 500));
        assertEquals(plain.substring(10, 9000), view.substring(10, 9000));
        assertEquals(plain.substring(0, 4).hex(), view.substring(0, 4).hex());
        assertTrue(buffer.head.shared);

        Buffer copy = new Buffer();
        // Writing the view into another buffer shares its arrays instead of copying, as the
        // identical head data array shows.
        view.write(copy);
        assertEquals(19000, copy.size);
        assertSame(buffer.head.data, copy.head.data);
        byte[] back = new byte[19000];
        int read = 0;
        // read may return fewer bytes than asked, so this loops until all 19000 are back.
        while (read < back.length) {
            read += copy.read(back, read, back.length - read);
        }
        assertArrayEquals(plain.toByteArray(), back);
    }

    /** A sink that takes what it is written, failing or stalling when asked. */
    static class RecordingSink implements Sink {
        final List<Long> writes = new ArrayList<>();
        long stallMillis;
        boolean fail;

        @Override
        public void write(Buffer source, long byteCount) throws IOException {
            // Recording each byteCount shows how a wrapper chunks a large write, and draining
            // source makes its size reflect what was consumed.
            writes.add(byteCount);
            byte[] sink = new byte[(int) byteCount];
            for (int read = 0; read < byteCount; ) {
                read += source.read(sink, read, (int) byteCount - read);
            }
            stall();
        }

        /**
         * Sleeping before failing lets one call both overrun a deadline and fail; write, flush and
         * close all pass through here.
         */
        void stall() throws IOException {
            try {
                Thread.sleep(stallMillis);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            if (fail) {
                throw new IOException("broken");
            }
        }

        @Override
        public void flush() throws IOException {
            stall();
        }

        @Override
        public Timeout timeout() {
            return new Timeout();
        }

        @Override
        public void close() throws IOException {
            stall();
        }
    }

    @Test
    public void timeoutSinkWritesInChunksAndSurfacesTimeouts() throws IOException {
        RecordingSink target = new RecordingSink();
        AsyncTimeout timeout = new AsyncTimeout();
        TimeoutSink sink = new TimeoutSink(timeout, target);
        Buffer source = buffer(bytes(200000));
        sink.write(source, 200000);
        // 200000 bytes go out as three writes of 65536 and a remainder of 200000 minus 196608,
        // which is 3392.
        assertEquals(List.of(65536L, 65536L, 65536L, 3392L), target.writes);
        assertEquals(0, source.size);
        sink.flush();

        timeout.timeout(20, TimeUnit.MILLISECONDS);
        target.stallMillis = 50;
        try {
            // The 50 ms stall outlasts the 20 ms deadline, so the call is reported as a timeout
            // even though the underlying flush finished.
            sink.flush();
            fail();
        } catch (InterruptedIOException e) {
            assertEquals("timeout", e.getMessage());
        }
        target.fail = true;
        try {
            // When a call both overruns and fails, the timeout wins and the underlying IOException
            // is kept as its cause.
            sink.close();
            fail();
        } catch (InterruptedIOException e) {
            assertEquals("broken", e.getCause().getMessage());
        }
        target.stallMillis = 0;
        try {
            // Without a stall the deadline is not reached, so the failure passes through as a
            // plain IOException.
            sink.write(buffer(bytes(10)), 10);
            fail();
        } catch (IOException e) {
            assertEquals("broken", e.getMessage());
        }
    }

    /** Hands out the given bytes a few at a time. */
    static class SlowSource implements Source {
        final byte[] data;
        int pos;
        long stallMillis;
        boolean closed;

        SlowSource(byte[] data) {
            this.data = data;
        }

        @Override
        public long read(Buffer sink, long byteCount) throws IOException {
            try {
                Thread.sleep(stallMillis);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            if (pos == data.length) {
                return -1;
            }
            // At most three bytes per call, so a buffered reader must call read repeatedly and
            // sees short reads.
            int count = (int) Math.min(Math.min(byteCount, 3), data.length - pos);
            sink.write(data, pos, count);
            pos += count;
            return count;
        }

        @Override
        public Timeout timeout() {
            return new Timeout();
        }

        @Override
        public void close() {
            try {
                Thread.sleep(stallMillis);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            closed = true;
        }
    }

    @Test
    public void sourceInputStreamReadsABufferedSource() throws IOException {
        SlowSource slow = new SlowSource(new byte[] {1, (byte) 255, 3, 4, 5});
        RealBufferedSource buffered = new RealBufferedSource(slow);
        InputStream in = new SourceInputStream(buffered);
        assertEquals(1, in.read());
        // The byte stored as 255 comes back as 255, not -1, so it cannot be mistaken for end of
        // stream.
        assertEquals(255, in.read());
        // The first fill pulled three bytes and two are consumed, leaving one buffered.
        assertEquals(1, in.available());
        byte[] rest = new byte[10];
        // Only the buffered byte is returned, without waiting for more, so the count is 1 though
        // 10 were allowed; the next call fetches the last two.
        assertEquals(1, in.read(rest, 0, 10));
        assertEquals(2, in.read(rest, 1, 9));
        assertArrayEquals(new byte[] {3, 4, 5}, java.util.Arrays.copyOf(rest, 3));
        assertEquals(-1, in.read());
        // Closing the stream closes the underlying source too, and later reads fail with closed.
        in.close();
        assertTrue(slow.closed);
        try {
            in.read();
            fail();
        } catch (IOException e) {
            assertEquals("closed", e.getMessage());
        }
    }

    @Test
    public void timeoutSourceTimesEachRead() throws IOException {
        SlowSource slow = new SlowSource(bytes(6));
        AsyncTimeout timeout = new AsyncTimeout();
        TimeoutSource source = new TimeoutSource(timeout, slow);
        Buffer sink = new Buffer();
        assertEquals(3, source.read(sink, 10));
        timeout.timeout(10, TimeUnit.MILLISECONDS);
        slow.stallMillis = 30;
        try {
            // The 30 ms stall passes the 10 ms deadline, yet the read still completes and appends
            // its bytes, as the size of 6 shows; only the outcome is turned into a timeout.
            source.read(sink, 10);
            fail();
        } catch (InterruptedIOException e) {
            assertEquals("timeout", e.getMessage());
        }
        assertEquals(6, sink.size);
        try {
            // close also overruns the deadline, but the source is closed before the timeout is
            // raised.
            source.close();
            fail();
        } catch (InterruptedIOException e) {
            assertTrue(slow.closed);
        }
    }
}
