/*
 * Keeps a global stack of free segments linked through next, capped at 65536 bytes, which is eight
 * 8192-byte segments. recycle drops shared segments and any beyond the cap; obtain pops one, or
 * creates a new segment when the stack is empty.
 */
package sharex;

public final class SegmentPool {
 
	public static long poolByteCount;
 
	public static Segment pool;
 
	public static Segment obtain() {
		synchronized (SegmentPool.class) {
			if (pool != null) {
				Segment result = pool;
				pool = result.next;
				result.next = null;
				poolByteCount -= 8192;
				return result;
			}
		}
		return new Segment();
	}
 
	public static void recycle(Segment segment) {
		if (segment.next != null || segment.prev != null)
			throw new IllegalArgumentException();
		if (segment.shared)
			return;
		synchronized (SegmentPool.class) {
			if (poolByteCount + 8192 > 65536)
				return;
			poolByteCount += 8192;
			segment.next = pool;
			segment.limit = 0;
			segment.pos = 0;
			pool = segment;
		}
	}
 
}
