/*
 * Reuses TouchdownTaskProviderService's querying and filtering, pointed at
 * TaskProvider.TOUCHDOWN_TAB through the getTaskProvider override.
 */
package com.evvefen.android.provider.task.service.impl;

import android.content.Context;

import com.evvefen.android.provider.task.TaskProvider;

public class TouchdownTabTaskProviderService extends TouchdownTaskProviderService {

    public TouchdownTabTaskProviderService(Context context) {
        super(context);
    }

    @Override
    protected TaskProvider getTaskProvider() {
        return TaskProvider.TOUCHDOWN_TAB;
    }

}
