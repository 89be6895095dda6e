/*
 * Holds request settings copied from a Builder whose public fields callers set directly. The
 * constructor copies entries into the request's own Bundles and maps, so later changes to the
 * builder's containers do not reach a built request. The values themselves are still shared.
 */
package sharex;

import android.os.Bundle;

import java.util.HashMap;

public final class NetworkRequest {

    public NetworkRequest(Builder b) {
        url = b.url;
        extras.putAll(b.extras);
        metadata.putAll(b.metadata);
        queries.putAll(b.queries);
        forms.putAll(b.forms);

        connectTimeout = b.connectTimeout;
        readTimeout = b.readTimeout;
    }

    public String url;

    public Bundle extras = new Bundle();
    public Bundle metadata = new Bundle();

    public HashMap queries = new HashMap();
    public HashMap forms = new HashMap();

    public int connectTimeout;
    public int readTimeout;

    public static final class Builder {

        public Builder() {
        }

        public String url;

        public Bundle extras = new Bundle();
        public Bundle metadata = new Bundle();

        public HashMap queries = new HashMap();
        public HashMap forms = new HashMap();

        /**
         * A request keeps these defaults unless the builder fields are reassigned before
         * construction.
         */
        public int connectTimeout = 30_000;
        public int readTimeout = 60_000;
    }
}
