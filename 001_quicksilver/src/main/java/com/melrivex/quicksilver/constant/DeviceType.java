/*
 * Four lowercase device-type strings. QsPlatform's "Phone" differs in case from PHONE here.
 */
package com.melrivex.quicksilver.constant;

public class DeviceType {
    public static final String DESKTOP = "desktop";
    public static final String PAD = "pad";
    public static final String PHONE = "phone";
    public static final String WATCH = "watch";

    public DeviceType() {
    }
}
