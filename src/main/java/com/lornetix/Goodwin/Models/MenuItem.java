/*
 * Plain data holder for a menu entry's title, icon and content strings.
 */
package com.lornetix.Goodwin.Models;

public class MenuItem {
    public String title;
    public String icon;
    public String content;
}
