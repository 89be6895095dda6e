package sharex;

import java.io.IOException;
import java.net.URL;

public final class UrlAdapter extends Jc<URL> {
    @Override
    public URL a(Me jsonReader) {
        try {
            if (jsonReader.E() == Ne.NULL) {
                jsonReader.B();
                return null;
            }
            String value = jsonReader.C();
            // The literal text "null" also reads as a null URL rather than causing a parse error.
            return !"null".equals(value) ? new URL(value) : null;
        } catch (Throwable thrown) {
            // A MalformedURLException is rethrown unchanged, even though this method declares no
            // checked exceptions.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void a(Oe jsonWriter, URL url) throws IOException {
        jsonWriter.e(url == null ? null : url.toExternalForm());
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
