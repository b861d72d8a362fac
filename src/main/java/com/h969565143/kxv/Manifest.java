/*
 * Holds two permission names as constants: one platform permission and one push permission scoped
 * to the app.
 */
package com.h969565143.kxv;

public final class Manifest {

    public static final class permission {
        public static final String INTERACT_ACROSS_USERS_FULL = "android.permission.INTERACT_ACROSS_USERS_FULL";
        public static final String JPUSH_MESSAGE = "com.h969565143.kxv.permission.JPUSH_MESSAGE";
    }
}
