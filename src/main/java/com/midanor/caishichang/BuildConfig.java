package com.midanor.caishichang;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
