/*
 * Serves every Host and Theme call by forwarding it to two replaceable targets, host and theme,
 * and also holds a ChannelDemand that no method here reads. The shared instance is built lazily by
 * InstanceHolder with HostInfoProvider, ThemeProvider and ChannelDemandProvider. Setter order
 * decides which Theme is used, because setHost may set the theme as a side effect. A forwarding
 * call made before its target is set throws NullPointerException.
 */
package sharex;

import android.os.Bundle;

import com.qihoo.browser.host.inferfaces.ChannelDemand;
import com.qihoo.browser.host.inferfaces.Host;
import com.qihoo.browser.host.inferfaces.Theme;

public class HostDelegate implements Host, Theme {
    public Host host;
    public Theme theme;
    public ChannelDemand channelDemand;

    public HostDelegate() {
    }

    /**
     * The holder idiom builds INSTANCE on the first call, and the JVM's class initialisation makes
     * that build run once even across threads.
     */
    public static HostDelegate getInstance() {
        return InstanceHolder.get();
    }

    /**
     * Static form of setChannelDemand. It returns the same object, so the holder's field
     * initialiser can stay one chained expression.
     */
    public static HostDelegate attachDemand(HostDelegate hostDelegate, ChannelDemand channelDemand) {
        hostDelegate.setChannelDemand(channelDemand);
        return hostDelegate;
    }

    public final HostDelegate setChannelDemand(ChannelDemand channelDemand) {
        this.channelDemand = channelDemand;
        return this;
    }

    /**
     * A host that also implements Theme becomes the theme as well. A later setTheme call replaces
     * it, so whichever call runs last decides the theme.
     */
    public HostDelegate setHost(Host host) {
        this.host = host;
        if (host instanceof Theme) {
            setTheme((Theme) host);
        }
        return this;
    }

    public HostDelegate setTheme(Theme theme) {
        this.theme = theme;
        return this;
    }

    @Override // com.qihoo.browser.host.inferfaces.Host
    public String getAAid() {
        // Each Host method forwards to host, which may be a different object from theme.
        return this.host.getAAid();
    }

    @Override // com.qihoo.browser.host.inferfaces.Host
    public String getAID() {
        return this.host.getAID();
    }

    @Override // com.qihoo.browser.host.inferfaces.Host
    public String getAndId() {
        return this.host.getAndId();
    }

    @Override // com.qihoo.browser.host.inferfaces.Host
    public String getChannel() {
        return this.host.getChannel();
    }

    @Override // com.qihoo.browser.host.inferfaces.Host
    public String getDevId() {
        return this.host.getDevId();
    }

    @Override // com.qihoo.browser.host.inferfaces.Host
    public BuildType getHostBuildType() {
        return this.host.getHostBuildType();
    }

    @Override // com.qihoo.browser.host.inferfaces.Host
    public Flavor getHostFlavor() {
        return this.host.getHostFlavor();
    }

    @Override // com.qihoo.browser.host.inferfaces.Host
    public Bundle getHostMetaData() {
        return this.host.getHostMetaData();
    }

    @Override // com.qihoo.browser.host.inferfaces.Host
    public String getHostQdasKey() {
        return this.host.getHostQdasKey();
    }

    @Override // com.qihoo.browser.host.inferfaces.Host
    public int getHostVersionCode() {
        return this.host.getHostVersionCode();
    }

    @Override // com.qihoo.browser.host.inferfaces.Host
    public String getHostVersionName() {
        return this.host.getHostVersionName();
    }

    @Override // com.qihoo.browser.host.inferfaces.Host
    public String getM1() {
        return this.host.getM1();
    }

    @Override // com.qihoo.browser.host.inferfaces.Host
    public String getM2() {
        return this.host.getM2();
    }

    @Override // com.qihoo.browser.host.inferfaces.Theme
    public int getNightModeBrightnessValue() {
        // Each Theme method goes to theme, not host, even when the host also implements Theme.
        return this.theme.getNightModeBrightnessValue();
    }

    @Override // com.qihoo.browser.host.inferfaces.Host
    public String getOAID() {
        return this.host.getOAID();
    }

    @Override // com.qihoo.browser.host.inferfaces.Host
    public int getResourceId(int i) {
        return this.host.getResourceId(i);
    }

    @Override // com.qihoo.browser.host.inferfaces.Theme
    public String getThemeColor() {
        return this.theme.getThemeColor();
    }

    @Override // com.qihoo.browser.host.inferfaces.Host
    public String getVerifyId() {
        return this.host.getVerifyId();
    }

    @Override // com.qihoo.browser.host.inferfaces.Host
    public boolean isHostLogEnable() {
        return this.host.isHostLogEnable();
    }

    @Override // com.qihoo.browser.host.inferfaces.Theme
    public boolean isNightMode() {
        return this.theme.isNightMode();
    }

    @Override // com.qihoo.browser.host.inferfaces.Theme
    public void setNightModeBrightnessValue(int i) {
        this.theme.setNightModeBrightnessValue(i);
    }

    @Override // com.qihoo.browser.host.inferfaces.Theme
    public void setThemeMode(int i, String str) {
        this.theme.setThemeMode(i, str);
    }

    private static final class InstanceHolder {
        /**
         * setHost runs first and setTheme runs second, so ThemeProvider wins even if
         * HostInfoProvider ever implemented Theme. attachDemand then adds the channel demand.
         */
        public static final HostDelegate INSTANCE = attachDemand(new HostDelegate().setHost(new HostInfoProvider()).setTheme(new ThemeProvider()), new ChannelDemandProvider());

        public static HostDelegate get() {
            return INSTANCE;
        }
    }
}
