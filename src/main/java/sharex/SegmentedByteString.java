/*
 * Read-only byte string whose content stays in the data arrays of a Buffer's segments instead of
 * in one copied array. The first half of directory holds each segment's cumulative end offset, and
 * the second half holds its start position inside that segment's array. getByte, rangeEquals,
 * hashCode and write walk the segments through it; operations that need one contiguous array first
 * copy everything into a plain ByteString.
 */
package sharex;

import java.util.Arrays;

public final class SegmentedByteString extends ByteString {
  public final transient byte[][] segments;
  public final transient int[] directory;

  public SegmentedByteString(Buffer buffer, int byteCount) {
    super((byte[]) null);
    Util.checkOffsetAndCount(buffer.size, 0L, byteCount);

    int segmentCount = 0;
    Segment s = buffer.head;
    // This first pass only counts the segments needed to cover byteCount bytes, so the arrays
    // below can be sized exactly.
    for (int byteOffset = 0; byteOffset < byteCount; segmentCount++, s = s.next) {
      if (s.limit == s.pos) {
        throw new AssertionError("s.limit == s.pos"); // Empty segment.
      }
      byteOffset += s.limit - s.pos;
    }
    this.segments = new byte[segmentCount][];
    this.directory = new int[segmentCount * 2];
    int i = 0;
    s = buffer.head;
    for (int byteOffset = 0; byteOffset < byteCount; i++, s = s.next) {
      this.segments[i] = s.data;
      byteOffset += s.limit - s.pos;
      // The last segment may hold more bytes than were requested, so its end is clamped. Example:
      // segments with 5 and 8 readable bytes and byteCount 10 give directory = [5, 10, pos0,
      // pos1].
      if (byteOffset > byteCount) {
        byteOffset = byteCount;
      }
      this.directory[i] = byteOffset;
      this.directory[segments.length + i] = s.pos;
      // Each source segment's array is now referenced here, so the segment is flagged shared.
      s.shared = true;
    }
  }

  /**
   * Java serialization writes a plain ByteString in place of this object, whose array fields are
   * transient.
   */
  private Object writeReplace() {
    return toByteString();
  }

  public String hex() {
    return toByteString().hex();
  }

  public boolean equals(Object o) {
    if (o == this) {
      return true;
    } else if (o instanceof ByteString
        && ((ByteString) o).size() == size()
        && rangeEquals(0, (ByteString) o, 0, size())) {
      return true;
    }
    return false;
  }

  public int size() {
    return directory[segments.length - 1];
  }

  public byte getByte(int pos) {
    Util.checkOffsetAndCount(directory[segments.length - 1], pos, 1L);
    // Example with directory [5, 10, ...]: pos 7 lands in segment 1, which starts at offset 5, so
    // the read index is 7 - 5 plus that segment's start position.
    final int s = segmentIndex(pos);
    int segmentOffset = (s == 0) ? 0 : directory[s - 1];
    int segmentPos = directory[segments.length + s];
    return segments[s][pos - segmentOffset + segmentPos];
  }

  public byte[] toByteArray() {
    int from = 0;
    byte[] result = new byte[directory[segments.length - 1]];
    for (int i = 0, length = segments.length; i < length; i++) {
      int pos = directory[length + i];
      int limit = directory[i];
      System.arraycopy(segments[i], pos, result, from, limit - from);
      from = limit;
    }
    return result;
  }

  @Override public boolean rangeEquals(int offset, ByteString other, int otherOffset, int byteCount) {
    if (offset < 0 || offset > size() - byteCount) {
      return false;
    }

    int s = segmentIndex(offset);
    while (byteCount > 0) {
      int segmentOffset = (s == 0) ? 0 : directory[s - 1];
      // This equals min(byteCount, directory[s] - offset), so a comparison never runs past the end
      // of the current segment.
      int step = Math.min(byteCount, (directory[s] - segmentOffset) + segmentOffset - offset);
      int segmentPos = directory[segments.length + s];
      if (!other.rangeEquals(otherOffset, segments[s], segmentPos + offset - segmentOffset, step)) {
        return false;
      }
      offset += step;
      otherOffset += step;
      byteCount -= step;
      s++;
    }

    return true;
  }

  @Override public boolean rangeEquals(int offset, byte[] other, int otherOffset, int byteCount) {
    if (offset < 0 || offset > size() - byteCount
        || otherOffset < 0 || otherOffset > other.length - byteCount) {
      return false;
    }

    int s = segmentIndex(offset);
    while (byteCount > 0) {
      int segmentOffset = (s == 0) ? 0 : directory[s - 1];
      int step = Math.min(byteCount, (directory[s] - segmentOffset) + segmentOffset - offset);
      int segmentPos = directory[segments.length + s];
      if (!Util.arrayRangeEquals(
          segments[s], segmentPos + offset - segmentOffset, other, otherOffset, step)) {
        return false;
      }
      offset += step;
      otherOffset += step;
      byteCount -= step;
      s++;
    }

    return true;
  }

  /**
   * Returns the index of the segment that contains the byte at {@code
   * pos}.
   */
  public final int segmentIndex(int pos) {
    // End offsets are exclusive, so pos + 1 is searched. For example, pos 4 matches end 5 at index
    // 0, while pos 5 misses and its insertion point 1 is recovered with ~i.
    int i = Arrays.binarySearch(directory, 0, segments.length, pos + 1);
    return i >= 0 ? i : ~i;
  }

  public String toString() {
    return toByteString().toString();
  }

  public ByteString substring(int beginIndex, int endIndex) {
    return toByteString().substring(beginIndex, endIndex);
  }

  public int hashCode() {
    int result = hashCode;
    // Zero means not yet computed, so a content hash of exactly zero is recomputed on every call.
    if (result != 0) {
      return result;
    }

    result = 1;
    int segmentOffset = 0;
    for (int s = 0, segmentCount = segments.length; s < segmentCount; s++) {
      byte[] segment = segments[s];
      int pos = directory[segmentCount + s];
      int limit = directory[s];
      for (int i = pos, len = limit - segmentOffset + pos; i < len; i++) {
        result = 31 * result + segment[i];
      }
      segmentOffset = limit;
    }
    hashCode = result;
    return result;
  }

  public void write(Buffer buffer) {
    int pos = 0;
    for (int s = 0, segmentCount = segments.length; s < segmentCount; s++) {
      int segmentPos = directory[segmentCount + s];
      int segmentLimit = directory[s];
      int byteCount = segmentLimit - pos;
      // Each new segment reuses this string's array over that segment's slice, so writing copies
      // no bytes.
      Segment segment = new Segment(segments[s], segmentPos, segmentPos + byteCount, true, false);
      // The buffer's segments form a circular list: an empty buffer gets a single segment linked
      // to itself, and otherwise the new one goes after the tail, head.prev.
      if (buffer.head == null) {
        segment.prev = segment.next = segment;
        buffer.head = segment;
      } else {
        buffer.head.prev.pushAfter(segment);
      }
      pos = segmentLimit;
    }
    // pos ends at the total length, so the buffer's size grows by exactly size().
    buffer.size += pos;
  }

  /** Copies the bytes into a plain {@link ByteString}. */
  public final ByteString toByteString() {
    return new ByteString(toByteArray());
  }
}
