/*
 * Converts java.util.Currency to and from a JSON string holding the currency code, using Gson's
 * streaming reader and writer.
 */
package sharex;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Currency;

public final class CurrencyTypeAdapter extends TypeAdapter<Currency> {
    @Override
    public Currency read(JsonReader reader) throws IOException {
        // Currency.getInstance rejects a code it does not know with IllegalArgumentException.
        return Currency.getInstance(reader.nextString());
    }

    @Override
    public void write(JsonWriter writer, Currency currency) throws IOException {
        writer.value(currency.getCurrencyCode());
    }
}
