package com.zalrelia.beikeyunma;

/** Manifest data for the main APK */
public final class Manifest {

    /**
     * Permission string that must match the one declared in the app manifest for push messages; a
     * mismatch blocks delivery.
     */
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.zalrelia.beikeyunma.permission.JPUSH_MESSAGE";
    }
}
