/*
 * Converts an AtomicIntegerArray to and from a JSON array of integers for Gson, writing elements
 * in index order and reading them back into a new array of matching length.
 */
package sharex;

import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicIntegerArray;

public final class AtomicIntegerArrayAdapter extends TypeAdapter<AtomicIntegerArray> {
  @Override 
  public AtomicIntegerArray read(JsonReader in) throws IOException {
    // Values are buffered in a list because the array length is only known once the closing
    // bracket is reached; an empty JSON array gives a length-zero array.
    List<Integer> list = new ArrayList<Integer>();
    in.beginArray();
    while (in.hasNext()) {
      try {
        int integer = in.nextInt();
        list.add(integer);
      } catch (NumberFormatException e) {
        throw new JsonSyntaxException(e);
      }
    }
    in.endArray();
    int length = list.size();
    AtomicIntegerArray array = new AtomicIntegerArray(length);
    for (int i = 0; i < length; ++i) {
      array.set(i, list.get(i));
    }
    return array;
  }

  @Override 
  public void write(JsonWriter out, AtomicIntegerArray value) throws IOException {
    out.beginArray();
    for (int i = 0, length = value.length(); i < length; i++) {
      out.value(value.get(i));
    }
    out.endArray();
  }
}
