/*
 * Abstract BaseBuilder fixed to StreamSource, String and InputStream type arguments; it adds no
 * members.
 */
package sharex;

import java.io.InputStream;

public abstract class StreamSource extends BaseBuilder<StreamSource, String, InputStream> {
}
