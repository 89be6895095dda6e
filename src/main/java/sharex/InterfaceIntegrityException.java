/*
 * Illegal-state exception that logs its message at error level under the "Messenger" tag whenever
 * it is constructed, even if it is never thrown.
 */
package sharex;

import android.util.Log;

public class InterfaceIntegrityException extends IllegalStateException {
    public InterfaceIntegrityException(String message) {
        super(message);
        Log.e("Messenger", "InterfaceIntegrityException: " + message);
    }
}
