/*
 * Holds one process-wide HashMap in a singleton whose holder class is initialized on the first
 * getInstance call.
 */
package sharex;

import java.util.HashMap;

public final class Registry {


    public HashMap entries;
    public Registry() {
        entries = new HashMap();
    }

    public static synchronized Registry getInstance() {
        return Holder.instance;
    }

    public static final class Holder {
        public static final Registry instance = new Registry();
    }
}
