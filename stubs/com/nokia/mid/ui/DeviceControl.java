/*
 * Stand-in for Nokia's device API (com.nokia.mid.ui), which this phone does not have and which is
 * not rebuilt: the backlight call does nothing.
 */
package com.nokia.mid.ui;

public class DeviceControl {
    public static void setLights(int num, int level) {
    }
}
