/*
 * A ListView subclass with only the constructor that layout inflation uses; it behaves exactly
 * like ListView.
 */
package com.peldaro.android.ui.common.list;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class PullToRefreshListView extends ListView {
	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
