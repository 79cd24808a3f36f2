/*
 * Exposes a custom permission name as a static string constant.
 */
package com.elnorex.phonelocation;

public final class Manifest {

    public static final class permission {
        /**
         * Referenced as Manifest.permission.JPUSH_MESSAGE.
         */
        public static final String JPUSH_MESSAGE = "com.sample.locator.permission.JPUSH_MESSAGE";
    }
}
