package com.evvefen.android.activity;

public final class Manifest {

    /**
     * Permission name constants for reading and writing task data.
     */
    public static final class permission {
        /**
         * Allows an application to read the user's tasks data.
         */
        public static final String READ_TASKS = "com.tinjasoft.tasks.permission.READ_TASKS";

        /**
         * Allows an application to write the user's tasks data.
         */
        public static final String WRITE_TASKS = "com.tinjasoft.tasks.permission.WRITE_TASKS";
    }

}
