/*
 * Holds one permission name string as a constant in a nested class.
 */
package com.lornetix.Goodwin;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="com.example.gcm.permission.C2D_MESSAGE";
    }
}
