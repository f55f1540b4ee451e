package com.telbetra.android.hellokittystore;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
