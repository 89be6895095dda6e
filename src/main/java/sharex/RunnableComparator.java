package sharex;

import java.util.Comparator;

/**
 * Ordering for ThreadPool's priority queue. Since every pair ties, the queue gives no set run
 * order.
 */
public final class RunnableComparator
  implements Comparator<Runnable>
{
  // All tasks rank the same.
  @Override
  public final int compare(Runnable first, Runnable second)
  {
    return 0;
  }
}
