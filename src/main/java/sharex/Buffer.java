/*
 * Appends at the tail of the ring (head.prev) and consumes from head. Writes fill the tail up to
 * 8192 bytes before taking a new segment from SegmentPool; reads and clear hand emptied head
 * segments back to the pool. size must stay equal to the sum of limit minus pos over all segments.
 */
package sharex;

/**
 * Bytes in a circular list of pooled segments; head is the first, size counts them all.
 */
public final class Buffer {
    public Segment head;
    public long size;

    public void write(byte[] source, int offset, int byteCount) {
        Util.checkOffsetAndCount(source.length, offset, byteCount);
        int limit = offset + byteCount;
        while (offset < limit) {
            Segment tail = writableSegment();
            // Copies only what fits in the tail; e.g. 10000 bytes into an empty buffer go in as
            // 8192, then 1808 in a second segment.
            int toCopy = Math.min(limit - offset, 8192 - tail.limit);
            System.arraycopy(source, offset, tail.data, tail.limit, toCopy);
            offset += toCopy;
            tail.limit += toCopy;
        }
        size += byteCount;
    }

    private Segment writableSegment() {
        if (head == null) {
            head = SegmentPool.obtain();
            head.next = head.prev = head;
            return head;
        }
        Segment tail = head.prev;
        // A full tail, or one this buffer does not own, is never written into; a fresh segment is
        // linked after it instead.
        if (tail.limit == 8192 || !tail.owner) {
            tail = tail.pushAfter(SegmentPool.obtain());
        }
        return tail;
    }

    public byte readByte() {
        if (size == 0) {
            throw new IllegalStateException("size == 0");
        }
        Segment segment = head;
        byte b = segment.data[segment.pos++];
        size--;
        // An emptied head is released at once, so head never holds a segment with no bytes left to
        // read.
        if (segment.pos == segment.limit) {
            releaseHead();
        }
        return b;
    }

    /** Moves up to byteCount bytes into sink; -1 when the buffer is empty. */
    public int read(byte[] sink, int offset, int byteCount) {
        Util.checkOffsetAndCount(sink.length, offset, byteCount);
        Segment segment = head;
        if (segment == null) {
            return -1;
        }
        // Reads only from the head segment, so a call may return fewer bytes than asked for even
        // when more are buffered.
        int toCopy = Math.min(byteCount, segment.limit - segment.pos);
        System.arraycopy(segment.data, segment.pos, sink, offset, toCopy);
        segment.pos += toCopy;
        size -= toCopy;
        if (segment.pos == segment.limit) {
            releaseHead();
        }
        return toCopy;
    }

    private void releaseHead() {
        Segment segment = head;
        head = segment.pop();
        SegmentPool.recycle(segment);
    }

    public void clear() {
        while (head != null) {
            // Subtracts each segment's unread bytes before releasing it, so size ends at zero when
            // it matched the ring.
            size -= head.limit - head.pos;
            releaseHead();
        }
    }
}
