/*
 * Stand-in for the messenger library (an IPC library of the host's maker, not served): its debug
 * switch.
 */
package com.qihoo.messenger;

public class Messenger {
    public static boolean S_DEBUG = false;
}
