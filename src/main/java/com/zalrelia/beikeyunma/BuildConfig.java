package com.zalrelia.beikeyunma;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
