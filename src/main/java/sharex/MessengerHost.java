package sharex;

import com.qihoo.messenger.MessengerMethodFactory;
import com.qihoo.messenger.internal.DefaultMessengerCodec;

/**
 * How a server turns calls into method invocations: the codec for arguments and results, and the
 * factory that describes methods.
 */
public class MessengerHost {
    public final DefaultMessengerCodec codec;
    public final MessengerMethodFactory methodFactory;

    public MessengerHost(DefaultMessengerCodec codec, MessengerMethodFactory methodFactory) {
        this.codec = codec;
        this.methodFactory = methodFactory;
    }
}
