/*
 * Hosts the main screen. The tab bar reports selections to onTabItemSelected, which swaps the
 * visible tab view and forwards pause and resume to it. The activity also tells the application
 * whether it is in the foreground, through setActivityVisible. At most one tab view is visible and
 * resumed at a time, and mCurrTabView holds it.
 */
package tv.valnozo.app.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import tv.valnozo.app.android.common.KhmerTabBar;
import tv.valnozo.app.android.common.KhmerTabBarID;
import tv.valnozo.app.android.common.KhmerTabBarSelectedListener;
import tv.valnozo.app.android.common.KhmerTabView;

/**
 * The launcher: the tab bar and the four tab views. The bar selects TV on its first layout.
 */
public class ValnoZoTVActivity extends Activity implements KhmerTabBarSelectedListener {
	private KhmerTabBar mTabBar;
	private KhmerTabView mCurrTabView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		mTabBar = (KhmerTabBar) findViewById(R.id.khmerTabBar);
		// Set before the bar's first layout, so that the first TV selection reaches
		// onTabItemSelected.
		mTabBar.setOnSelectedListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		ValnoZoTVApp.setActivityVisible(true);
		// Null until the first selection, so a resume before then has no tab to forward to.
		if (mCurrTabView != null)
			mCurrTabView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		ValnoZoTVApp.setActivityVisible(false);
		if (mCurrTabView != null)
			mCurrTabView.onPause();
	}

	/**
	 * Shows the chosen tab's view and resumes it; the previous one is paused. Search and Setting
	 * have no view.
	 */
	@Override
	public void onTabItemSelected(KhmerTabBarID id) {
		KhmerTabView view = null;

		switch (id) {
		case TAB_WWW:
			// This tab opens the server's home page in a browser and leaves the current tab view
			// as it was.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ValnoZoTVConstant.KHMER_LIVE_TV_SERVER_URL)));
			return;
		case TAB_TV:
			view = (KhmerTabView) findViewById(R.id.tabTV);
			break;
		case TAB_ARCHIVE:
			view = (KhmerTabView) findViewById(R.id.tabArchive);
			break;
		case TAB_RADIO:
			view = (KhmerTabView) findViewById(R.id.tabRadio);
			break;
		case TAB_EVENT:
			view = (KhmerTabView) findViewById(R.id.tabEvent);
			break;
		// Any other id returns here, so the current tab stays shown and resumed.
		default:
			return;
		}

		// The old view is paused before it is hidden, and the new view gets its id before it is
		// shown and resumed. Selecting the tab already shown pauses and then resumes the same
		// view.
		if (mCurrTabView != null) {
			mCurrTabView.onPause();
			mCurrTabView.setVisibility(View.GONE);
		}
		mCurrTabView = view;
		view.setTabBarID(id);
		view.setVisibility(View.VISIBLE);
		view.onResume();
	}
}
