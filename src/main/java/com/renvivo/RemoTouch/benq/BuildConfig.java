package com.renvivo.RemoTouch.benq;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
