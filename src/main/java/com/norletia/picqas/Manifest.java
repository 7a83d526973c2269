/*
 * Holds permission name strings in a nested permission class; the MIPUSH one carries the full
 * package prefix, while the other two begin with a dot.
 */
package com.norletia.picqas;

public final class Manifest {
    public static final class permission {
        public static final String MIPUSH_RECEIVE = "com.norletia.picqas.permission.MIPUSH_RECEIVE";
        public static final String MMOAUTH_CALLBACK = ".permission.MMOAUTH_CALLBACK";
        public static final String MM_MESSAGE = ".permission.MM_MESSAGE";
    }
}
