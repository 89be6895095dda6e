package sharex;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

import java.sql.Time;

public final class TimeTypeAdapterFactory
  implements TypeAdapterFactory
{
  /**
   * Returns a TimeTypeAdapter only when typeToken.getRawType() is exactly Time.class. A subclass of Time, and every
   * other type, gets null.
   */
  @Override
  public final <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken)
  {
    if (typeToken.getRawType() == Time.class)
      return (TypeAdapter<T>) new TimeTypeAdapter();
    return null;
  }
}
