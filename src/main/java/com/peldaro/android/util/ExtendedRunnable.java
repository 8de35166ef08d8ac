/*
 * Binds one value to a task when it is built; subclasses implement run and read that value from
 * item.
 */
package com.peldaro.android.util;

/**
 * A Runnable that carries one value for run() to read back as item.
 */
public abstract class ExtendedRunnable implements Runnable {
	protected Object item;

	public ExtendedRunnable(Object item) {
		this.item = item;
	}
}
