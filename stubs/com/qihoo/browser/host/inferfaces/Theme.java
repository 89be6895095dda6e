/*
 * Stand-in for the host browser's contract: the host's theme.
 */
package com.qihoo.browser.host.inferfaces;

public interface Theme {
    int getNightModeBrightnessValue();

    String getThemeColor();

    boolean isNightMode();

    void setNightModeBrightnessValue(int value);

    void setThemeMode(int mode, String color);
}
