package sharex;

import android.os.IInterface;

/**
 * The binder a MessengerServer publishes.
 */
public interface IMessengerService extends IInterface {
}
