/*
 * Live TV tab that lists channels from the shared ValnoZoTVApp.tvList. Each onResume binds the
 * list view to a new adapter over that list, empties the list, shows a waiting dialog and requests
 * the channel list. A successful reply appends the channels with running indices, refreshes the
 * view, hides the dialog and starts a thread that loads each thumbnail into its item's tag before
 * refreshing again. A failed request is retried every two seconds while the tab is resumed and the
 * activity is visible. Tapping a row opens ValnoZoTV_TVPlay with that channel's index.
 */
package tv.valnozo.app.android.livetv;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.peldaro.android.util.Utils;
import com.peldaro.android.web.feeder.base.HttpFeederListener;
import com.peldaro.android.web.feeder.base.HttpQueueItem;
import com.peldaro.android.web.feeder.base.ImageFeeder;

import java.util.ArrayList;

import junit.framework.Assert;

import tv.valnozo.app.android.ValnoZoTVApp;
import tv.valnozo.app.android.R;
import tv.valnozo.app.android.common.KhmerTabView;

@SuppressWarnings("deprecation")
public class ValnoZoTV_TV extends KhmerTabView implements View.OnClickListener{
	/*
	 * GUI Variables
	 */
	private ViewGroup mRootView;
	private ListView mPRLTV;
	private TVListAdapter mTVListAdapter;
	
	/*
	 * Variables
	 */
	private boolean bPaused=true;
	private HttpFeederListener mTVListUpdatedListener=new HttpFeederListener() {
		
		@Override
		public void onSuccess(HttpQueueItem item) {
			ValnoZoTV_TVList list=(ValnoZoTV_TVList)item.result;
			
			Assert.assertTrue(list!=null);
			int orgSize=ValnoZoTVApp.tvList.size();
			
			for(int i=0;i<list.size();i++){
				// Indices continue after the existing entries: with 2 items already present, a
				// reply of 3 gets indices 2, 3 and 4, matching their positions in tvList.
				list.get(i).index=orgSize+i;
				ValnoZoTVApp.tvList.add(list.get(i));
			}
			mTVListAdapter.notifyDataSetChanged();
			Utils.hideWaitingDialog();
			updateBitmap();
		}
		
		@Override
		public void onFailed(HttpQueueItem item) {
			// Each retry reuses this listener, so requests repeat until one succeeds, the tab is
			// paused or the activity is hidden.
			if(bPaused==false&&ValnoZoTVApp.isActivityVisible()){
				Handler handler=new Handler();
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						ValnoZoTV_TVApi.getInstance(getContext()).getTVList(mTVListUpdatedListener);
					}
				}, 2000);
			}
		}
	};
	
	/*
	 * Constructor 
	 */
	public ValnoZoTV_TV(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRootView=(ViewGroup) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.tab_tv, null);
		this.addView(mRootView);
	}
	
	/*
	 * Extended Functions
	 */
	@Override
	public void onPause() {
		bPaused=true;
	}
	
	@Override
	public void onResume() {
		bPaused=false;
		initUIComponents();
		// Emptied before loading so that the reply is not appended after the channels from the
		// previous visit.
		ValnoZoTVApp.tvList.clear();
		loadTVList();
	}
	
	/*
	 * Member Functions
	 */
	private void initUIComponents(){
		this.mPRLTV=(ListView) this.findViewById(R.id.prlTVList);
		this.mTVListAdapter=new TVListAdapter(this.getContext(),R.id.prlTVList,ValnoZoTVApp.tvList);
		this.mPRLTV.setAdapter(this.mTVListAdapter);
		this.mPRLTV.setOnItemClickListener(mTVItemClickListener);
	}
	
	private void loadTVList(){
		Utils.showWaitingDlg(getContext());
		ValnoZoTV_TVApi.getInstance(getContext()).getTVList(mTVListUpdatedListener);
	}
	
	private void updateBitmap(){
		// The thread walks its own copy, because the UI thread clears the shared list on resume
		// and grows it when a list arrives.
		final ArrayList<ValnoZoTV_TVListItem> items=new ArrayList<ValnoZoTV_TVListItem>(ValnoZoTVApp.tvList);
		// The closing refresh casts the context to Activity, so this view must be hosted in an
		// Activity.
		Thread thread=new Thread(new Runnable() {
			
			@Override
			public void run() {
				for(int i=0;i<items.size();i++){
		    		final ValnoZoTV_TVListItem item=items.get(i);
		    		
		    		// Items that already hold a bitmap are skipped, so a later run fetches only
		    		// the new ones.
		    		if(item.tag==null){
			    		try{    			
			    			Bitmap bitmap=ImageFeeder.FEEDER.getImage(getContext(),item.thumb,-1,-1,true,null,item);
			    			item.tag=bitmap;
			    		}catch(Exception e){
			    			// A blank 80×60 bitmap is stored when loading fails, so that the row
			    			// stops showing its spinner.
			    			Bitmap bmp=Bitmap.createBitmap(80,60,Bitmap.Config.ARGB_8888);
			    			item.tag=bmp;
			    		}
		    		}
				}
				
	            ((Activity)getContext()).runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						mTVListAdapter.notifyDataSetChanged();
					}
				});
			}
		});
		
		thread.start();
	}
	
	/*
	 * Event Listeners & Handlers
	 */
	@Override
	public void onClick(View v) {
	}

	private AdapterView.OnItemClickListener mTVItemClickListener=new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The channel is read from the row's tag, which getView sets, not looked up by
			// position.
			ValnoZoTV_TVListItem itemInfo=(ValnoZoTV_TVListItem)view.getTag();
			
			// Opens the player only when the stored index still falls inside the current list.
			if(itemInfo!=null && ValnoZoTVApp.tvList.size()>itemInfo.index){
				Intent intent=new Intent(getContext(),ValnoZoTV_TVPlay.class);
				intent.putExtra(ValnoZoTV_TVPlay.INTENT_PARM_TV_INDEX, itemInfo.index);
				getContext().startActivity(intent);
			}
		}
		
	};
	
	private class TVListAdapter extends ArrayAdapter<ValnoZoTV_TVListItem> {
		public TVListAdapter(Context context,
				int textViewResourceId, ArrayList<ValnoZoTV_TVListItem> items) {
			super(context, textViewResourceId, items);
		}

		@Override
		public int getCount() {
			int size=0;
			
			// Counts the shared list directly; it is the same list the adapter was built on.
			if(ValnoZoTVApp.tvList!=null&&ValnoZoTVApp.tvList.size()!=0){
				size=ValnoZoTVApp.tvList.size();
			}
			
			return size;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			ValnoZoTV_TVListItem tvItem=getItem(position);
		
			// A row is reused only if its root carries the llTabActiveItem id; any other view is
			// replaced by a fresh tv_btn_channel_wide row.
			if (v == null || v.getId()!=R.id.llTabActiveItem) {
				LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.tv_btn_channel_wide, null);
			}
			
			// The item click listener reads the channel back from this tag.
			v.setTag(tvItem);
			ProgressBar pbLoading=(ProgressBar)v.findViewById(R.id.pbLoading);
			ImageView ivPreview=(ImageView)v.findViewById(R.id.ivPreview);
			// Until the thumbnail is in, the spinner shows, also on a recycled row.
			if(tvItem.tag!=null){
				Bitmap bmp=(Bitmap)tvItem.tag;
				pbLoading.setVisibility(View.GONE);
				ivPreview.setImageBitmap(bmp);
			}else{
				pbLoading.setVisibility(View.VISIBLE);
				ivPreview.setImageBitmap(null);
			}
			
            TextView tvDate = (TextView) v.findViewById(R.id.tvDate);
            tvDate.setText(tvItem.name);
			
			return v;
		}
	}
}
