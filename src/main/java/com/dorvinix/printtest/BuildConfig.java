package com.dorvinix.printtest;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
