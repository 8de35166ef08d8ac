/*
 * Callbacks for a touch move toward one of four directions: right, left, top or bottom.
 */
package com.peldaro.android.ui.common;

public interface OnTouchMoveListener {
	public void onMoveRight();
	public void onMoveLeft();
	public void onMoveTop();
	public void onMoveBottom();
}
