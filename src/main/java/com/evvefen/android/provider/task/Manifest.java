package com.evvefen.android.provider.task;

/**
 * Task provider manifest.
 *
 */
public final class Manifest {

    /**
     * Permissions
     */
    public static final class permission {

        /**
         * Allows read access to tasks.
         */
        public static final String READ_TASKS="com.tinjasoft.tasks.permission.READ_TASKS";
        
        /**
         * Allows to write to tasks.
         */
        public static final String WRITE_TASKS="com.tinjasoft.tasks.permission.WRITE_TASKS";
    };
}
