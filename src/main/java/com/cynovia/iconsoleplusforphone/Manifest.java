/*
 * Exposes a custom permission name as a string constant.
 */
package com.cynovia.iconsoleplusforphone;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.cynovia.iconsoleplus.permission.C2D_MESSAGE";
    }
}
