/*
 * Holds the theme values the host pushes in; volatile fields let a read on any thread see the last
 * set values. Night mode holds only when the mode equals THEME_NIGHT, so any other mode counts as
 * day.
 */
package sharex;

import com.qihoo.browser.host.inferfaces.Theme;

/**
 * The theme the host last set: day or night, its colour and the night brightness.
 */
public class ThemeProvider implements Theme {
    public static final int THEME_DAY = 0;
    public static final int THEME_NIGHT = 1;

    private volatile int themeMode = THEME_DAY;
    private volatile String themeColor;
    /**
     * Stays -1 until the host sets a brightness.
     */
    private volatile int nightModeBrightness = -1;

    @Override
    public int getNightModeBrightnessValue() {
        return nightModeBrightness;
    }

    @Override
    public String getThemeColor() {
        return themeColor;
    }

    @Override
    public boolean isNightMode() {
        return themeMode == THEME_NIGHT;
    }

    @Override
    public void setNightModeBrightnessValue(int value) {
        nightModeBrightness = value;
    }

    @Override
    public void setThemeMode(int mode, String color) {
        themeMode = mode;
        themeColor = color;
    }
}
