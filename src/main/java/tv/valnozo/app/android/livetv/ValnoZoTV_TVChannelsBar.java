/*
 * Inflates the bar layout in the constructor but adds it only in onFinishInflate, then builds the
 * icons from ValnoZoTVApp.tvList. Each icon view carries its channel item as its tag, which the
 * shared click listener reads.
 */
package tv.valnozo.app.android.livetv;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.util.ArrayList;

import tv.valnozo.app.android.ValnoZoTVApp;
import tv.valnozo.app.android.R;

/**
 * Row of channel icons built from ValnoZoTVApp.tvList. Tapping an icon passes that channel's
 * index to every registered listener.
 */
public class ValnoZoTV_TVChannelsBar extends LinearLayout{

	private LinearLayout mLlTabGroup1;
	private View mTabBarView;
	
	public ValnoZoTV_TVChannelsBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mTabBarView = inflater.inflate(R.layout.tv_channels_bar,null);
	}
	
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Adding the bar in onFinishInflate places it after any children declared in XML for this
		// view.
		if(mTabBarView!= null){
			addView(mTabBarView);
			initUIComponents();
		}
	}
	
	
	public void initUIComponents(){
		mLlTabGroup1 = (LinearLayout) findViewById(R.id.llTabGroup1);
		
		for(int i = 0; i< ValnoZoTVApp.tvList.size(); i++){
			ValnoZoTV_TVListItem item = ValnoZoTVApp.tvList.get(i);
			LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate(R.layout.tv_btn_channel_icon, null);
			
			ProgressBar pbLoading = (ProgressBar) v.findViewById(R.id.pbLoading);
			ImageView ivPreview = (ImageView) v.findViewById(R.id.ivPreview);
			// A channel whose tag is not yet set keeps its loading spinner and an empty preview; a
			// tag that is set must be a Bitmap.
			if(item.tag != null){
				Bitmap bmp = (Bitmap)item.tag;
				pbLoading.setVisibility(GONE);
				ivPreview.setImageBitmap(bmp);
			}
			
			v.setTag(item);
			
			v.setOnClickListener(mTVItemClickListener);
			mLlTabGroup1.addView(v);
		}
	}
	
	private OnClickListener mTVItemClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			ValnoZoTV_TVListItem itemInfo = (ValnoZoTV_TVListItem)v.getTag();
			if(itemInfo != null){
				// Passes the item's stored index, not the icon's position, and calls each
				// registered listener in the order it was added.
				for(IChannelSelectedListener listener : listeners){
					listener.onChannelSelected(itemInfo.index);
				}
			}
		}
	};
	ArrayList<IChannelSelectedListener> listeners = new ArrayList<IChannelSelectedListener>();
	/**
	 * Adds rather than replaces, so registering the same listener twice calls it twice per tap.
	 */
	public void setOnChannelSelectedListener(IChannelSelectedListener listener) {
		listeners.add(listener);
	}


 
}
