/*
 * Holds the app's custom C2D_MESSAGE permission name as a compile-time string constant.
 */
package com.bravelor.spottoon;

public final class Manifest {

    public static final class permission {

        public static final String C2D_MESSAGE = "com.bravelor.spottoon.permission.C2D_MESSAGE";
    }
}
