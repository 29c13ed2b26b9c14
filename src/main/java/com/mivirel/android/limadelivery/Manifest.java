/*
 * Permission name strings under the app's package, one for C2D messages and one for ADM messages.
 */
package com.mivirel.android.limadelivery;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.mivirel.android.limadelivery.permission.C2D_MESSAGE";
        public static final String RECEIVE_ADM_MESSAGE="com.mivirel.android.limadelivery.permission.RECEIVE_ADM_MESSAGE";
    }
}
