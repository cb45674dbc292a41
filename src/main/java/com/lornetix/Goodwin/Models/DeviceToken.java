/*
 * Holds a device token string and a platform that defaults to android.
 */
package com.lornetix.Goodwin.Models;

public class DeviceToken {
    public String token;
    public String platform = "android";
}
