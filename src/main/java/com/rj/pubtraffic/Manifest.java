/*
 * Declares the package's JPush message permission name as a string constant.
 */
package com.rj.pubtraffic;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.rj.pubtraffic.permission.JPUSH_MESSAGE";
    }
}
