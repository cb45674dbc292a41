/*
 * Plain data holder for an event name and its string-to-string parameters.
 */
package com.lornetix.Goodwin.Models;

import java.util.HashMap;

public class AnalyticsEvent {
    public String name;
    public HashMap<String, String> params;
}
