/*
 * Base for tab content views: stores the tab ID passed to setTabBarID and makes each subclass
 * handle its host's resume and pause.
 */
package tv.valnozo.app.android.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public abstract class KhmerTabView extends LinearLayout {
	/*
	 * Variables
	 */
	protected KhmerTabBarID mTabBarID;
	
	/*
	 * Constructor 
	 */
	public KhmerTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/*
	 * Member Functions
	 */
	public void setTabBarID(KhmerTabBarID tabBarID) {
		mTabBarID = tabBarID;
	}
	
	/*
	 * Abstract Functions
	 */
	public abstract void onResume();
	public abstract void onPause();
}
