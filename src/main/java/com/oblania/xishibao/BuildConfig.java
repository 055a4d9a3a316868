package com.oblania.xishibao;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
