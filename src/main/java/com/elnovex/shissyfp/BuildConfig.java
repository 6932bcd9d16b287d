package com.elnovex.shissyfp;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
