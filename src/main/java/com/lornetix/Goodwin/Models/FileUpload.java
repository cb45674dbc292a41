/*
 * Plain data holder that pairs a file string with a URL string.
 */
package com.lornetix.Goodwin.Models;

public class FileUpload {
    public String file;
    public String url;
}
