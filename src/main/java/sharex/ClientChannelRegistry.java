/*
 * Client-side registry that looks up a global binder by name for one plugin and caches it until
 * the binder dies. get() returns the cached binder while it is alive; otherwise it fetches the
 * plugin's context and refetches the binder under the object lock. set() always returns false.
 */
package sharex;

import android.os.IBinder;
import android.util.Log;

import com.qihoo.messenger.ChannelRegistry;
import com.qihoo.messenger.Messenger;
import com.qihoo.messenger.replugin.ReMessenger;
import com.qihoo.messenger.replugin.utils.ReMessengerUtil;

public class ClientChannelRegistry implements ChannelRegistry {
    public final ReMessenger messenger;
    public IBinder globalBinder;
    public final String pluginName;
    public final String binderName;

    public ClientChannelRegistry(ReMessenger messenger, String pluginName, String binderName) {
        this.messenger = messenger;
        this.pluginName = pluginName;
        this.binderName = binderName;
    }

    public final boolean isBinderAlive(IBinder binder) {
        return binder != null && binder.isBinderAlive();
    }

    @Override
    public IBinder get() {
        // This fast path takes no lock. The check is repeated inside the lock, so only one thread
        // refetches a dead binder.
        if (this.isBinderAlive(this.globalBinder)) {
            return this.globalBinder;
        } else {
            synchronized(this) {
                if (!this.isBinderAlive(this.globalBinder)) {
                    ReMessengerUtil.fetchContext(this.pluginName);
                    this.globalBinder = ReMessengerUtil.getGlobalBinder(this.binderName);
                }
            }

            // Logs only when the messenger's S_DEBUG flag is on.
            if (Messenger.S_DEBUG) {
                Log.d("Messenger", String.format("asClient: get plugin = %s, name = %s, binder = %s", this.pluginName, this.binderName, this.globalBinder));
            }

            return this.globalBinder;
        }
    }

    @Override
    public boolean set(IBinder b) {
        return false;
    }
}
