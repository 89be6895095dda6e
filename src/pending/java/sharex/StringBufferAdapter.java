package sharex;

import java.io.IOException;

/**
 * Reads a string value into a new StringBuffer.
 */
public final class StringBufferAdapter extends Jc<StringBuffer> {
    @Override
    public StringBuffer a(Me jsonReader) {
        if (jsonReader.E() == Ne.NULL) {
            jsonReader.B();
            return null;
        }
        return new StringBuffer(jsonReader.C());
    }

    @Override
    public void a(Oe jsonWriter, StringBuffer stringBuffer) throws IOException {
        // A null buffer is passed to the writer as null rather than as text.
        jsonWriter.e(stringBuffer == null ? null : stringBuffer.toString());
    }
}
