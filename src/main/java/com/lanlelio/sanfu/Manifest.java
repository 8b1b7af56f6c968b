/*
 * Declares the app's custom permission name as a string constant, for code that must refer to it.
 */
package com.lanlelio.sanfu;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.lanlelio.sanfu.permission.JPUSH_MESSAGE";
    }
}
