/*
 * Stand-in for the host browser's contract: the channel demands, of which the plug-in calls none.
 */
package com.qihoo.browser.host.inferfaces;

public interface ChannelDemand {
}
