package com.evvefen.android.provider.task.service.impl;

import android.content.Context;

import com.evvefen.android.provider.task.TaskProvider;

/**
 * Same query as the parent; only the provider, and so its URI and projection, differ.
 */
public class UltimateTodoTabTaskProviderService extends UltimateTodoTaskProviderService {

	public UltimateTodoTabTaskProviderService(Context context) {
		super(context);
	}

	@Override
	protected TaskProvider getTaskProvider() {
		return TaskProvider.ULTIMATE_TODO_TAB;
	}
}
