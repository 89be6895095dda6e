package sharex;

import android.content.Context;

/**
 * Owns something made once, lazily, from its context and key (see ProviderCreator).
 */
public abstract class ProviderHost {
    public interface Provided {
    }

    public abstract Context getContext();

    public abstract Provided createProvided(Context context, String key);

    public abstract String getKey();

    public static String resolveKey(ProviderHost host) {
        return host.getKey();
    }
}
