/*
 * Stand-in for the messenger library: where a service's binder is published and found.
 */
package com.qihoo.messenger;

import android.os.IBinder;

public interface ChannelRegistry {
    IBinder get();

    boolean set(IBinder binder);
}
