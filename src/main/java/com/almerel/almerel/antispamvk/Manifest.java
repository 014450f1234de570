/*
 * Holds the constant string that names this app's C2D_MESSAGE permission.
 */
package com.almerel.almerel.antispamvk;

public final class Manifest {

    public static final class permission {
        public static final java.lang.String C2D_MESSAGE = "com.almerel.almerel.antispamvk.permission.C2D_MESSAGE";
    }
}
