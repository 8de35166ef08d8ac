/*
 * Shows archived events as a list with thumbnails inside a tab. On each resume it clears the
 * shared ValnoZoTVApp.archiveList, rebuilds the adapter and asks ValnoZoTV_EventApi for page 0.
 * The listener appends the returned items with running indices, refreshes the adapter and starts a
 * worker thread that fills each item's tag with its thumbnail bitmap. Tapping a row opens
 * ValnoZoTV_ArchivePlay with that item's index, and a failed load is retried after 2 seconds while
 * the tab is active.
 */
package tv.valnozo.app.android.archive;

import android.app.Activity;
import android.app.ProgressDialog;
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
import android.widget.LinearLayout;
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

/**
 * Tab that lists archived events page by page. The shared ValnoZoTVApp.archiveList backs it, and
 * the adapter, the loader and the thumbnail thread all read and write that same list.
 */
public class ValnoZoTV_Event extends KhmerTabView implements View.OnClickListener {
	private ProgressDialog mProgressDlg;
	private ViewGroup mRootView;
	private ListView mPRLArchive;
	private ArchiveListAdapter mArchiveListAdapter;
	
	/**
	 * Starts true so that a load failing before the first onResume schedules no retry; onFailed
	 * checks it.
	 */
	private boolean bPaused = true;
	/**
	 * Page number used by the retry in onFailed; reset to 0 on resume and afterwards taken from
	 * the tag of the last successful reply.
	 */
	private int mPageIndex = 0;
	
	private boolean isLoading = false;
	
	public ValnoZoTV_Event(Context context,AttributeSet attrs) {
        super(context, attrs);

        // Inflate the tab layout
        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent and then added as this view's only child, so later
        // findViewById calls search that layout.
        mRootView = (ViewGroup) inflater.inflate(R.layout.tab_event, null);
        addView(mRootView);
	}
	
	@Override
	public void onPause() {
		bPaused = true;
	}
	
	@Override
	public void onResume() {
		bPaused = false;

		// Builds a fresh adapter over the shared list on every resume, before the list is cleared
		// and refilled below.
		initUIComponents();
		//delete all the items in the cached list        
        mPageIndex = 0;
        // Every resume drops the items and bitmaps loaded before, so paging always restarts from
        // page 0.
        ValnoZoTVApp.archiveList.clear();
        loadArchiveList( mPageIndex );
	}
	
	@Override
	public void onClick(View v){
		
	}

	/**
	 * Init ui components on widget layout.
	 */
	private void initUIComponents() {
		//archive list
		mPRLArchive = (ListView)findViewById(R.id.prlArchiveList);
    	mArchiveListAdapter = new ArchiveListAdapter(getContext(), R.id.prlArchiveList,ValnoZoTVApp.archiveList);
    	mPRLArchive.setAdapter(mArchiveListAdapter);
    	mPRLArchive.setOnItemClickListener(mArchiveItemClickListener);		
	}

	private class ArchiveListAdapter extends ArrayAdapter<ValnoZoTV_ArchiveListItem> {

        public ArchiveListAdapter(Context context, int textViewResourceId, ArrayList<ValnoZoTV_ArchiveListItem> items) {
        	super(context, textViewResourceId, items);
        }
        
        @Override
        public int getCount() {
        	// Returns 0 when the shared list is null or empty, otherwise its size, so the count
        	// always follows the shared list rather than a copy.
        	return ValnoZoTVApp.archiveList==null||ValnoZoTVApp.archiveList.size()==0?0:ValnoZoTVApp.archiveList.size();
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;

            // Positions at or past the list size skip the binding and return convertView as it
            // came in.
            if(position < ValnoZoTVApp.archiveList.size()) {  //normal list item
	            ValnoZoTV_ArchiveListItem archiveItem = getItem(position);
            	// A recycled view is reused only if its id is llTabActiveItem; any other view, or
            	// none, makes a new row inflated from tab_archive_item.
            	if (v == null || v.getId()!=R.id.llTabActiveItem) {
	                LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	                v = vi.inflate(R.layout.tab_archive_item, null);
	            }
	            // The click listener reads the item back from this tag, so every bound row must
	            // carry it.
	            v.setTag(archiveItem);
	            LinearLayout llArchiveItem = (LinearLayout)v.findViewById(R.id.llArchiveItem);
            	// Even positions get the black background and odd ones the white, e.g. rows 0, 2,
            	// 4 are black.
            	if (position%2==0){
	                llArchiveItem.setBackgroundResource(R.drawable.archive_list_item_black_bg);        		}
            	else{
	                llArchiveItem.setBackgroundResource(R.drawable.archive_list_item_white_bg);        		}

            	ProgressBar pbLoading = (ProgressBar)v.findViewById(R.id.pbLoading);
            	ImageView ivPreview = (ImageView)v.findViewById(R.id.ivPreview);

            	// tag holds the thumbnail bitmap once it is loaded. While it is null, the progress
            	// bar shows, also on a recycled row.
            	if (archiveItem.tag!=null) {
                	Bitmap bmp = (Bitmap)archiveItem.tag;
            		pbLoading.setVisibility(View.GONE);
            		ivPreview.setImageBitmap(bmp);
            	}
            	else{
            		pbLoading.setVisibility(View.VISIBLE);
            		ivPreview.setImageBitmap(null);
            	}

            	TextView tvDate = (TextView)v.findViewById(R.id.tvDate);
            	TextView tvDescription = (TextView)v.findViewById(R.id.tvDescription);
            	tvDate.setText(archiveItem.date);
            	tvDescription.setText(archiveItem.description);

            }
            
            return v;
        }

        private View getLoadMoreView(View convertView, int position) {
        	final View loadMoreView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.load_more, null);
            LinearLayout llLoadMore = (LinearLayout)loadMoreView.findViewById(R.id.llLoadMore);
        	if (position%2==0){
        		llLoadMore.setBackgroundResource(R.drawable.archive_list_item_black_bg);
        	}
        	else{
        		llLoadMore.setBackgroundResource(R.drawable.archive_list_item_white_bg);
        	}
        	
        	return loadMoreView;
        }
        
    }
    
	//archive item click listener
	private AdapterView.OnItemClickListener mArchiveItemClickListener = new AdapterView.OnItemClickListener(){

    	@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// Uses the item stored on the row by getView instead of the position, and does nothing
			// for a row without one.
			ValnoZoTV_ArchiveListItem itemInfo = (ValnoZoTV_ArchiveListItem)view.getTag();
			if (itemInfo!=null){
				Intent intent = new Intent(getContext(),ValnoZoTV_ArchivePlay.class);
				intent.putExtra(ValnoZoTV_ArchivePlay.INTENT_PARM_ARCHIVE_INDEX, itemInfo.index);
				getContext().startActivity(intent);
			}
			
		}
    };    
	
    private void loadArchiveList(int pageIndex){
    	// Only the first page shows the blocking waiting dialog; onSuccess hides it.
    	if (pageIndex == 0){		//first time loading, show progress dialog
    		mProgressDlg = Utils.showWaitingDlg(getContext());
    	}
    	
    	// The return value is ignored; results arrive through mArchiveListUpdatedListener.
    	ValnoZoTV_EventApi.getInstance(getContext()).getArchiveList( mArchiveListUpdatedListener, pageIndex );
    }    
    
    private HttpFeederListener mArchiveListUpdatedListener = new HttpFeederListener() {

		@Override
		public void onSuccess(HttpQueueItem item) {
			ValnoZoTV_ArchiveList list = (ValnoZoTV_ArchiveList) item.result;

			// The API only calls onSuccess with a non-null, non-empty list, so a null here fails
			// the assertion.
			Assert.assertTrue( list != null );

			int orgSize = ValnoZoTVApp.archiveList.size();
			
			//read archive list
			for(int i=0;i<list.size();i++){
				// Numbers items across pages by their place in the shared list: with 20 items
				// already loaded, a 10-item page gets indices 20 to 29, replacing the per-page
				// index set while parsing. ValnoZoTV_ArchivePlay receives this index.
				list.get(i).index = orgSize + i;	//index
				ValnoZoTVApp.archiveList.add(list.get(i));
			}

			//update archive adapter
			mArchiveListAdapter.notifyDataSetChanged();

			Utils.hideWaitingDialog();
			
			isLoading= false;
			mPageIndex = (Integer) item.tag;
			
			//load thumbnails in the background, refreshing the list at most every 100 ms. The thread
			//walks its own copy, because the UI thread clears or grows the shared list meanwhile.
			final ArrayList<ValnoZoTV_ArchiveListItem> items = new ArrayList<ValnoZoTV_ArchiveListItem>(ValnoZoTVApp.archiveList);
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					long starttime = System.currentTimeMillis();

					for (int i=0;i<items.size();i++){

						ValnoZoTV_ArchiveListItem item = items.get(i);
						if (item.tag==null){
							try {
								Bitmap bitmap = ImageFeeder.FEEDER.getImage(getContext(),item.thumb, -1, -1, true, null, item);

								item.tag = bitmap;
								
							} catch (Exception e) {
		            			// A failed download leaves a blank 80x60 bitmap, so the row stops
		            			// showing its progress bar and the item is not fetched again
		            			// later.
		            			Bitmap bmp = Bitmap.createBitmap(80,60,Bitmap.Config.ARGB_8888);
		            			item.tag = bmp;
							}
						}
						
						// Refreshes the list at most about every 100 ms while thumbnails keep
						// arriving, posting to the UI thread because adapters must be notified
						// there.
						if (System.currentTimeMillis() - starttime>100){
							((Activity)getContext()).runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									mArchiveListAdapter.notifyDataSetChanged();									
								}
							});

							starttime = System.currentTimeMillis();
						}
					}
					
					((Activity)getContext()).runOnUiThread(new Runnable() {						
						@Override
						public void run() {
							mArchiveListAdapter.notifyDataSetChanged();
						}
					});
				}
			});
			

			thread.start();

		}

		@Override
		public void onFailed(HttpQueueItem item) {
			// Retries only while the tab is resumed and the app's activity is visible; otherwise
			// the failure is dropped and no further request is made.
			if ( bPaused == false 
					&& ValnoZoTVApp.isActivityVisible() ) {
				// The Handler binds to the looper of the thread running onFailed, so this thread
				// needs a looper.
				Handler h = new Handler();
				h.postDelayed(new Runnable() {			
					@Override
					public void run() {
						// Asks again for page mPageIndex with the same listener, so a new failure
						// schedules one more retry.
						ValnoZoTV_EventApi.getInstance(getContext()).getArchiveList( mArchiveListUpdatedListener, mPageIndex );
					}
				}, 2000);
			}		
		}
	};
}
