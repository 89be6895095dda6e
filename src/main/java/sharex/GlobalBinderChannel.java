package sharex;

import android.os.IBinder;

import com.qihoo.messenger.ChannelRegistry;
import com.qihoo.messenger.replugin.ReMessenger;
import com.qihoo.messenger.replugin.utils.ReMessengerUtil;

/**
 * Server-side registry that publishes a binder under channelName. get() always returns null, and
 * set() returns false when publishing fails.
 */
public class GlobalBinderChannel implements ChannelRegistry {
    public final ReMessenger messenger;
    public final String channelName;

    public GlobalBinderChannel(ReMessenger messenger, String channelName) {
        this.messenger = messenger;
        this.channelName = channelName;
    }

    @Override
    public IBinder get() {
        return null;
    }

    @Override
    public boolean set(IBinder b) {
        try {
            ReMessengerUtil.registerGlobalBinder(this.channelName, b);
        } catch (Exception exception) {
            exception.printStackTrace();
            return false;
        }
        return true;
    }
}
