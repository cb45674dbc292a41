/*
 * Holds a feed entry's uuid, text and image strings; toString renders all three quoted in a single
 * line.
 */
package com.lornetix.Goodwin.Models;

public class Feed {
    public String uuid;
    public String text;
    public String image;

    @Override
    public String toString() {
        return "Feed{" +
                "uuid='" + uuid + '\'' +
                ", text='" + text + '\'' +
                ", image='" + image + '\'' +
                '}';
    }
}
