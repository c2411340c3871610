/*
 * Exposes a custom permission name as a string constant for code that needs it.
 */
package com.landedor.zipai.ui;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.landedor.ui.permission.JPUSH_MESSAGE";
    }
}
