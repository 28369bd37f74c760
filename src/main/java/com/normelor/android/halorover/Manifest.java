/*
 * Holds one package-scoped permission name as a string constant for other code to reference.
 */
package com.normelor.android.halorover;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.normelor.android.halorover.permission.C2D_MESSAGE";
    }
}
