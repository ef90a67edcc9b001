/*
 * Holds the task permission name strings, grouped in a nested permission class in the same shape
 * as the platform's Manifest.permission.
 */
package com.evvefen.android.agenda.resources;

/**
 * Permissions for reading and writing tasks.
 */
public final class Manifest {
    public static final class permission {
        public static final String READ_TASKS = "com.tinjasoft.tasks.permission.READ_TASKS";
        public final static String WRITE_TASKS = "android.permission.WRITE_TASKS";
    }
}
