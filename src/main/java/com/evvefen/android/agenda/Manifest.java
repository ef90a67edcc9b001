/*
 * Permission name strings for reading and writing tasks, held as constants for use elsewhere.
 */
package com.evvefen.android.agenda;

public final class Manifest {
    public static final class permission {
        public static final String WRITE_TASKS="com.tinjasoft.tasks.permission.WRITE_TASKS";
        public static final String READ_TASKS="com.tinjasoft.tasks.permission.READ_TASKS";
    }
}
