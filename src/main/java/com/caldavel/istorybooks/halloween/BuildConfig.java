package com.caldavel.istorybooks.halloween;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
