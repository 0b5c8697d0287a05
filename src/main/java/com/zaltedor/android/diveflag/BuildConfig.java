package com.zaltedor.android.diveflag;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
