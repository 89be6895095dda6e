/*
 * Stand-in for the messenger library: the side that serves objects to other processes.
 */
package com.qihoo.messenger;

public interface Server {
    Server serve(Object serviceImpl);

    Server serve(String name, Object serviceImpl);

    void release();
}
