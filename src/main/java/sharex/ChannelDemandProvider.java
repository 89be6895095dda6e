package sharex;

import com.qihoo.browser.host.inferfaces.ChannelDemand;

/**
 * The plug-in's channel demands on the host: it has none.
 */
public class ChannelDemandProvider implements ChannelDemand {
}
