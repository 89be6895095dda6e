/*
 * A node of a circular doubly linked list of byte buffers, whose readable bytes lie in data
 * between pos and limit, in arrays of 8192 bytes. split, writeTo and compact move bytes between
 * neighbours, pop and pushAfter relink nodes, and freed nodes go back to SegmentPool.
 */
package sharex;

public final class Segment {
	
    public final byte[] data;
 
    public int pos;
 
    public int limit;
 
    public boolean shared;
 
    public boolean owner;
 
    public Segment next;
 
    public Segment prev;
 
	public Segment() {
		data = new byte[8192];
		owner = true;
		shared = false;
	}
 
	public Segment(byte[] data, int pos, int limit, boolean shared, boolean owner) {
		this.data = data;
		this.pos = pos;
		this.limit = limit;
		this.shared = shared;
		this.owner = owner;
	}
	
	public Segment split(int byteCount) {
		if (byteCount <= 0 || byteCount > limit - pos)
			throw new IllegalArgumentException();
		Segment prefix;
		// Prefixes of 1024 bytes or more share this array instead of being copied. For example,
		// splitting off 2000 bytes gives a shared view, while 100 bytes are copied to offset 0 of
		// a pooled segment; either prefix is then linked before this node.
		if (byteCount >= 1024) {
			prefix = sharedCopy();
		} else {
			prefix = SegmentPool.obtain();
			System.arraycopy(data, pos, prefix.data, 0, byteCount);
		}
		prefix.limit = prefix.pos + byteCount;
		pos += byteCount;
		prev.pushAfter(prefix);
		return prefix;
	}
	
	public Segment pushAfter(Segment segment) {
		segment.prev = this;
		segment.next = next;
		next.prev = segment;
		next = segment;
		return segment;
	}
	
	public Segment pop() {
		Segment result = next != this ? next : null;
		prev.next = next;
		next.prev = prev;
		next = null;
		prev = null;
		return result;
	}
	
	public void writeTo(Segment sink, int byteCount) {
		if (!sink.owner)
			throw new IllegalArgumentException();
		if (sink.limit + byteCount > 8192) {
			if (sink.shared)
				throw new IllegalArgumentException();
			if (sink.limit + byteCount - sink.pos > 8192)
				throw new IllegalArgumentException();
			System.arraycopy(sink.data, sink.pos, sink.data, 0, sink.limit
					- sink.pos);
			sink.limit -= sink.pos;
			sink.pos = 0;
		}
		System.arraycopy(data, pos, sink.data, sink.limit, byteCount);
		sink.limit += byteCount;
		pos += byteCount;
	}
	
	public void compact() {
		if (prev == this)
			throw new IllegalStateException();
		if (!prev.owner)
			return;
		final int byteCount = limit - pos;
		// The room in prev is the space after its limit plus, if prev is unshared, the consumed
		// bytes before its pos; e.g. pos 4000 and limit 8000 give 4192 bytes.
		final int availableByteCount = 8192 - prev.limit
				+ (prev.shared ? 0 : prev.pos);
		if (byteCount > availableByteCount)
			return;
		writeTo(prev, byteCount);
		pop();
		SegmentPool.recycle(this);
	}
	
	public Segment sharedCopy() {
		shared = true;
		return new Segment(data, pos, limit, true, false);
	}
	
	public Segment unsharedCopy() {
		return new Segment(data.clone(), pos, limit, false, true);
	}
 
}
