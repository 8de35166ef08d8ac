/*
 * Bottom tab bar that inflates the tab_bar layout, wires its nine toggle buttons to one click
 * listener, and keeps a single checked tab. A click maps the pressed button to a KhmerTabBarID and
 * goes through select. For a regular tab, select unchecks the old button, checks the new one,
 * records it and tells the registered KhmerTabBarSelectedListener; TAB_WWW only notifies, and
 * TAB_PREV or TAB_NEXT only uncheck themselves. The buttons are wired in onFinishInflate, and the
 * first onLayout after that selects TAB_TV, so the listener must be set before the first layout to
 * hear that initial selection.
 */
package tv.valnozo.app.android.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import junit.framework.Assert;

import tv.valnozo.app.android.R;

public class KhmerTabBar extends LinearLayout {
	/*
	 * GUI Variables
	 */
	private View mTabBarView;
	private View mTabGroup1,mTabGroup2;
	private ToggleButton tbWWW,tbTV,tbArchive,tbRadio,tbEvent,tbNext,tbPrev,tbSearch,tbSetting;
	/**
	 * Rebuilt on every layout so that their start offsets follow the current measured width.
	 */
	private Animation mPrevAnimation,mNextAnimation;
	
	/*
	 * Variables
	 */
	private boolean mIsFirst = false;
	private KhmerTabBarSelectedListener mListener;
	/**
	 * Null until the first select of a regular tab; getButton returns null for it, so select then
	 * skips unchecking.
	 */
	private KhmerTabBarID mCurrSelectedTabID;
	
	/*
	 * Constructor 
	 */
	public KhmerTabBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflated without a parent; it is attached only in onFinishInflate, after the XML
		// children have been read.
		mTabBarView=((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.tab_bar, null);
	}

	/*
	 * Extended Functions
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if(mTabBarView!=null){
			addView(mTabBarView);
			this.initUIComponents();
		}
	}

	/*
	 * Member Functions
	 */
	public void initUIComponents(){
		mTabGroup1=mTabBarView.findViewById(R.id.llTabGroup1);
		tbWWW=(ToggleButton) mTabBarView.findViewById(R.id.tbWWW);
		tbTV=(ToggleButton) mTabBarView.findViewById(R.id.tbTV);
		tbArchive=(ToggleButton) mTabBarView.findViewById(R.id.tbArchive);
		tbRadio=(ToggleButton) mTabBarView.findViewById(R.id.tbRadio);
		tbEvent=(ToggleButton) mTabBarView.findViewById(R.id.tbEvent);
		tbNext=(ToggleButton) mTabBarView.findViewById(R.id.tbNext);
		tbPrev=(ToggleButton) mTabBarView.findViewById(R.id.tbPrev);
		tbSearch=(ToggleButton) mTabBarView.findViewById(R.id.tbSearch);
		tbSetting=(ToggleButton) mTabBarView.findViewById(R.id.tbSetting);
		tbWWW.setOnClickListener(mBtnClickListener);
		tbTV.setOnClickListener(mBtnClickListener);
		tbArchive.setOnClickListener(mBtnClickListener);
		tbRadio.setOnClickListener(mBtnClickListener);
		tbEvent.setOnClickListener(mBtnClickListener);
		tbNext.setOnClickListener(mBtnClickListener);
		tbPrev.setOnClickListener(mBtnClickListener);
		tbSearch.setOnClickListener(mBtnClickListener);
		tbSetting.setOnClickListener(mBtnClickListener);
		
		// Lets the next onLayout make TAB_TV the initial selection, once only.
		mIsFirst=true;
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Starts one full width to the left (mPrevAnimation) or right (mNextAnimation) and slides
		// to its place with a bounce over 1000 ms after a 150 ms delay; a width of 480 starts at x
		// = -480 or x = 480.
		mPrevAnimation=new TranslateAnimation(-this.getMeasuredWidth(),0f,0f,0f);
		mPrevAnimation.setDuration(1000);
		mPrevAnimation.setStartOffset(150);
		mPrevAnimation.setRepeatMode(Animation.RESTART);
		mPrevAnimation.setInterpolator(AnimationUtils.loadInterpolator(getContext(),android.R.anim.bounce_interpolator));
		mNextAnimation=new TranslateAnimation(this.getMeasuredWidth(),0f,0f,0f);
		mNextAnimation.setDuration(1000);
		mNextAnimation.setStartOffset(150);
		mNextAnimation.setRepeatMode(Animation.RESTART);
		mNextAnimation.setInterpolator(AnimationUtils.loadInterpolator(getContext(),android.R.anim.bounce_interpolator));

		if(mIsFirst){
			this.select(KhmerTabBarID.TAB_TV);
			mIsFirst=false;
		}
	}
	
	public void setOnSelectedListener(KhmerTabBarSelectedListener listener){
		mListener=listener;
	}
	
	/*
	 * Public Functions
	 */
	public void view(KhmerTabBarID selectedID){
		// Only checks the ID; the default branch asserts a string literal against null, which is
		// always false, so TAB_NONE throws here.
		switch(selectedID){
		case TAB_WWW:
		case TAB_TV:
		case TAB_ARCHIVE:
		case TAB_RADIO:
		case TAB_EVENT:
		case TAB_NEXT:
		case TAB_PREV:
		case TAB_SEARCH:
		case TAB_SETTING:
			break;
		default:
			Assert.assertTrue("Invalid Tab ID"==null);
			break;
		}
	}
	
	public void select(KhmerTabBarID selectID){
		ToggleButton currButton,selectedButton;
		
		// TAB_WWW notifies the listener but leaves every button's checked state and
		// mCurrSelectedTabID as they were.
		if(selectID==KhmerTabBarID.TAB_WWW){
			if(mListener!=null){
				mListener.onTabItemSelected(selectID);
			}
		}else {
			this.view(selectID);
			
			currButton=getButton(mCurrSelectedTabID);
			selectedButton=getButton(selectID);
			
			// A ToggleButton flips its own checked state before onClick runs, so select sets the
			// state again explicitly. Re-clicking the current tab unchecks it first; currButton
			// and selectedButton are then the same button, and setChecked(false) followed by
			// setChecked(true) leaves it checked.
			if(selectID!=KhmerTabBarID.TAB_PREV && selectID!=KhmerTabBarID.TAB_NEXT){
				if(currButton!=null)
					currButton.setChecked(false);
				
				Assert.assertTrue(selectedButton!=null);
				selectedButton.setChecked(true);
				
				if(mListener!=null){
					mListener.onTabItemSelected(selectID);
				}
				mCurrSelectedTabID=selectID;
			}else {
				// Prev and Next act as plain buttons: they are unchecked again, and neither the
				// listener nor the current selection changes.
				selectedButton.setChecked(false);
			}
		}
	}
	
	public KhmerTabBarID getSelectedID() {
		return mCurrSelectedTabID;
	}
	
	/*
	 * Private Functions
	 */
	private ToggleButton getButton(KhmerTabBarID id){
		ToggleButton button=null;
		
		// No tab is selected on the first call, so a null ID yields no button.
		if(id==null)
			return button;
		
		switch(id){
		case TAB_WWW:
			button=tbWWW;
			break;
		case TAB_TV:
			button=tbTV;
			break;
		case TAB_ARCHIVE:
			button=tbArchive;
			break;
		case TAB_RADIO:
			button=tbRadio;
			break;
		case TAB_EVENT:
			button=tbEvent;
			break;
		case TAB_NEXT:
			button=tbNext;
			break;
		case TAB_PREV:
			button=tbPrev;
			break;
		case TAB_SEARCH:
			button=tbSearch;
			break;
		case TAB_SETTING:
			button=tbSetting;
			break;
		default:
			break;
		}
		return button;
	}

	/*
	 * Event Listeners & Handlers
	 */
	private View.OnClickListener mBtnClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Buttons are matched by identity against the fields filled in initUIComponents.
			if(v==tbWWW){
				select(KhmerTabBarID.TAB_WWW);
			}else if(v==tbTV){
				select(KhmerTabBarID.TAB_TV);
			}else if(v==tbArchive){
				select(KhmerTabBarID.TAB_ARCHIVE);
			}else if(v==tbRadio){
				select(KhmerTabBarID.TAB_RADIO);
			}else if(v==tbEvent){
				select(KhmerTabBarID.TAB_EVENT);
			}else if(v==tbNext){
				select(KhmerTabBarID.TAB_NEXT);
			}else if(v==tbPrev){
				select(KhmerTabBarID.TAB_PREV);
			}else if(v==tbSearch){
				select(KhmerTabBarID.TAB_SEARCH);
			}else if(v==tbSetting){
				select(KhmerTabBarID.TAB_SETTING);
			}
		}
	};
}
