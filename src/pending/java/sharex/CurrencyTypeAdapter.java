package sharex;

import java.io.IOException;
import java.util.Currency;

public final class CurrencyTypeAdapter extends Jc<Currency> {
    @Override
    public Currency a(Me reader) {
        // Currency.getInstance throws IllegalArgumentException for an unknown code and
        // NullPointerException for null.
        return Currency.getInstance(reader.C());
    }

    @Override
    public void a(Oe writer, Currency currency) throws IOException {
        writer.e(currency.getCurrencyCode());
    }
}
