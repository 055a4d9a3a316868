/*
 * Holds the app's custom JPush message permission name as a constant.
 */
package com.oblania.xishibao;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.oblania.xishibao.permission.JPUSH_MESSAGE";
    }
}
