package sharex;

import java.sql.Time;

public final class TimeTypeAdapterFactory
  implements Kc
{
  /**
   * Returns an Rd only when typeToken.a() is exactly Time.class. A subclass of Time, and every
   * other type, gets null.
   */
  @Override
  public final <T> Jc<T> a(rc gson, Ke<T> typeToken)
  {
    if (typeToken.a() == Time.class)
      return (Jc<T>) new Rd();
    return null;
  }
}
