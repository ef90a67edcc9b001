/*
 * Reuses TouchdownTaskProviderService's querying and filtering, pointed at
 * TaskProvider.TOUCHDOWN_2 through the getTaskProvider override.
 */
package com.evvefen.android.provider.task.service.impl;

import android.content.Context;

import com.evvefen.android.provider.task.TaskProvider;

public class Touchdown2TaskProviderService extends TouchdownTaskProviderService {

    public Touchdown2TaskProviderService(Context context) {
        super(context);
    }

    @Override
    protected TaskProvider getTaskProvider() {
        return TaskProvider.TOUCHDOWN_2;
    }

}
