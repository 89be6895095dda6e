/*
 * Stand-in for the messenger library's RePlugin messenger, which the channel registries only hold.
 */
package com.qihoo.messenger.replugin;

public class ReMessenger {
}
