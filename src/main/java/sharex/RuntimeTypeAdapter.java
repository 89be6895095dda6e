package sharex;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.bind.ReflectiveTypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

/**
 * Gson adapter that always reads with a fixed delegate but, when writing, may switch to the
 * adapter for the value's own class. getRuntimeType picks the type, and write chooses between that
 * type's adapter and the delegate.
 */
public final class RuntimeTypeAdapter<T> extends TypeAdapter<T> {
  public final Gson gson;
  public final TypeAdapter<T> delegate;
  public final Type runtimeType;

  public RuntimeTypeAdapter(Gson gson, TypeAdapter<T> delegate, Type runtimeType) {
    this.gson = gson;
    this.delegate = delegate;
    this.runtimeType = runtimeType;
  }

  @Override
  public T read(JsonReader in) throws IOException {
    return delegate.read(in);
  }

  // Uses the value's own class when the declared type is not specific enough.
  public final Type getRuntimeType(Type type, Object value) {
    // Every Class, Object included, is replaced by the value's class; other Type forms such as
    // parameterized types stay as given, and so does any type when the value is null.
    if (value != null && (type == Object.class || type instanceof TypeVariable 
        || type instanceof Class)) {
      type = value.getClass();
    }
    return type;
  }

  @Override
  public void write(JsonWriter out, T value) throws IOException {
    TypeAdapter<T> chosen = delegate;
    Type valueType = getRuntimeType(runtimeType, value);
    // Identity comparison works because a class has one Class object, so a value whose class is
    // exactly the declared class keeps the delegate. For example, a declared Animal with a Dog
    // value gets the Dog adapter.
    if (valueType != runtimeType) {
      chosen = (TypeAdapter<T>) gson.getAdapter(TypeToken.get(valueType));
      // Prefer a registered delegate over a reflective adapter for the runtime type.
      if (chosen instanceof ReflectiveTypeAdapterFactory.Adapter
          && !(delegate instanceof ReflectiveTypeAdapterFactory.Adapter)) {
        chosen = delegate;
      }
    }
    chosen.write(out, value);
  }
}
