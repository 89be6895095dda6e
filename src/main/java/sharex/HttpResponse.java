package sharex;

import java.io.InputStream;

/**
 * The reply of a posted NetworkRequest: the stream of its body.
 */
public class HttpResponse {
    public final InputStream inputStream;

    public HttpResponse(InputStream inputStream) {
        this.inputStream = inputStream;
    }
}
