/*
 * Builds the radio tab from two channel lists fetched over HTTP. Each resume finds the two row
 * containers again, creates fresh adapters and requests both lists behind a waiting dialog. Each
 * success callback copies its results into the shared list and fetches thumbnails on a background
 * thread. It then rebuilds its container's rows on the UI thread, and the dialog closes once both
 * loading flags are cleared. A failure retries after two seconds while the tab is resumed and the
 * activity is visible. Tapping a row opens either the channel's radio list or the live player,
 * passing the row's index.
 */
package tv.valnozo.app.android.radio;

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
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
 * Tab with two lists, radio channels and live radio channels. Both reload on every resume into the
 * shared static lists on ValnoZoTVApp.
 */
public class ValnoZoTV_Radio extends KhmerTabView {
	private ViewGroup mRootView;
	private ProgressDialog mProgressDlg;
	
	private RadioChannelListAdapter mRadioChannelListAdapter;
	private LinearLayout mLLRadioChannel;

	private LiveRadioChannelListAdapter mLiveRadioChannelListAdapter;
	private LinearLayout mLLLiveRadioChannel;

	/**
	 * The failure callbacks read this flag and schedule a retry only while it is false.
	 */
	private boolean bPaused = true;
	/**
	 * loadAllList sets both flags together, and each is cleared by its own list's UI rebuild. The
	 * waiting dialog is hidden only after both are clear, so while one list keeps failing its flag
	 * stays set and the dialog remains.
	 */
	private boolean isRadioChannelLoading = false;
	private boolean isLiveRadioChannelLoading = false;

	public ValnoZoTV_Radio(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		mRootView = (ViewGroup)inflater.inflate(R.layout.tab_radio, null);
		this.addView(mRootView);
	}

	@Override
	public void onPause() {
		bPaused = true;
	}

	@Override
	public void onResume() {
		bPaused = false;
		
		// The adapters must exist before loadAllList, because the success callbacks call getView
		// on them.
		initUIComponents();
		loadAllList();
	}

	private void initUIComponents() {
		this.mLLRadioChannel = (LinearLayout) this.findViewById(R.id.llRadioList);
		// The adapters read the shared static lists directly, so refilling those lists in the
		// callbacks is enough for getView to see the new items.
		mRadioChannelListAdapter = new RadioChannelListAdapter(getContext(), R.id.llRadioList, ValnoZoTVApp.radioChannelList);
		
		this.mLLLiveRadioChannel = (LinearLayout) this.findViewById(R.id.llLiveRadioList);
		mLiveRadioChannelListAdapter = new LiveRadioChannelListAdapter(getContext(), R.id.llRadioList, ValnoZoTVApp.liveRadioChannelList);
	}
	
	private void loadAllList() {
		mProgressDlg = Utils.showWaitingDlg(this.getContext());
		
		isRadioChannelLoading = true;
		isLiveRadioChannelLoading = true;
		
		ValnoZoTV_RadioApi.getInstance(this.getContext()).getRadioChannelList(mRadioChannelListUpdatedListener);
		ValnoZoTV_RadioApi.getInstance(this.getContext()).getLiveRadioList(this.mLiveRadioChannelListUpdatedListener);
	}

	private HttpFeederListener mRadioChannelListUpdatedListener = new HttpFeederListener() {
		@Override
		public void onSuccess(HttpQueueItem item) {
			@SuppressWarnings("unchecked")
			final ArrayList<ValnoZoTV_RadioChannelListItem> list = (ArrayList<ValnoZoTV_RadioChannelListItem>) item.result;
			Assert.assertTrue(null != list);
			
			// The list is cleared and then refilled with each item's index set to its position.
			// For a three-item result the indexes are 0, 1 and 2, and the click listener later
			// passes that index on.
			ValnoZoTVApp.radioChannelList.clear();			
			for (int i = 0; i < list.size(); i++) {
				list.get(i).index = i;
				ValnoZoTVApp.radioChannelList.add(list.get(i));
			}
			
			// Thumbnails are fetched off the UI thread because getImage is called synchronously
			// for each item. Rows are built only after every item has a bitmap or the fallback.
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					// load all thumb, walking the loaded list: the UI thread may clear and refill the
					// shared one meanwhile
					for (int i = 0; i < list.size(); i++) {
						ValnoZoTV_RadioChannelListItem itemInfo = list.get(i);
						// Items that already carry a bitmap in tag are skipped.
						if (itemInfo.tag == null) {
							try {
								Bitmap bitmap = ImageFeeder.FEEDER.getImage(ValnoZoTV_Radio.this.getContext(), itemInfo.thumb, -1, -1, true, null, itemInfo);
								itemInfo.tag = bitmap;
							} catch (Exception e) {
								// On any failure a blank 80x60 bitmap is stored, so the row still
								// gets an image and the loop moves on to the next item.
								Bitmap bmp = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
								itemInfo.tag = bmp;
							}
						}
					}

					((Activity)ValnoZoTV_Radio.this.getContext()).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// remove old views
							ValnoZoTV_Radio.this.mLLRadioChannel.removeAllViews();

							// Rows are rebuilt from scratch. Passing null as convertView makes
							// getView inflate a new row each time, and the rows are added in list
							// order.
							for (int pos = 0; pos < ValnoZoTVApp.radioChannelList.size(); pos++) {
								View subView = ValnoZoTV_Radio.this.mRadioChannelListAdapter.getView(pos, null, null);
								ValnoZoTV_Radio.this.mLLRadioChannel.addView(subView);
							}
							
							isRadioChannelLoading = false;
							
							// Whichever list finishes last closes the dialog. Both callbacks run
							// this check on the UI thread, so the two flags are never read
							// concurrently.
							if ( !isRadioChannelLoading && !isLiveRadioChannelLoading )
								Utils.hideWaitingDialog();
						}
					});
				}
			});
			thread.start();
		}

		@Override
		public void onFailed(HttpQueueItem item) {
			// The retry runs only while the tab is resumed and the activity is visible; otherwise
			// the failure is dropped and the next onResume fetches again. The same listener is
			// passed, so a later success or failure comes back through this path.
			if (bPaused == false && ValnoZoTVApp.isActivityVisible() ) {
				// try reloading after 2s
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						ValnoZoTV_RadioApi.getInstance(ValnoZoTV_Radio.this.getContext()).getRadioChannelList(mRadioChannelListUpdatedListener);
					}
				}, 2000);
			}
		}
	};
	
	/**
	 * Same flow as the radio channel listener, but it fills liveRadioChannelList and clears
	 * isLiveRadioChannelLoading.
	 */
	private HttpFeederListener mLiveRadioChannelListUpdatedListener = new HttpFeederListener() {
		@Override
		public void onSuccess(HttpQueueItem item) {
			@SuppressWarnings("unchecked")
			final ArrayList<ValnoZoTV_LiveRadioChannelListItem> list = (ArrayList<ValnoZoTV_LiveRadioChannelListItem>) item.result;
			Assert.assertTrue(null != list);
			
			ValnoZoTVApp.liveRadioChannelList.clear();			
			for (int i = 0; i < list.size(); i++) {
				list.get(i).index = i;
				ValnoZoTVApp.liveRadioChannelList.add(list.get(i));
			}
			
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					// load all thumb
					for (int i = 0; i < list.size(); i++) {
						ValnoZoTV_LiveRadioChannelListItem itemInfo = list.get(i);
						if (itemInfo.tag == null) {
							try {
								Bitmap bitmap = ImageFeeder.FEEDER.getImage(ValnoZoTV_Radio.this.getContext(), itemInfo.thumb, -1, -1, true, null, itemInfo);
								itemInfo.tag = bitmap;
							} catch (Exception e) {
								Bitmap bmp = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
								itemInfo.tag = bmp;
							}
						}
					}

					((Activity)ValnoZoTV_Radio.this.getContext()).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// remove old views
							ValnoZoTV_Radio.this.mLLLiveRadioChannel.removeAllViews();

							for (int pos = 0; pos < ValnoZoTVApp.liveRadioChannelList.size(); pos++) {
								View subView = ValnoZoTV_Radio.this.mLiveRadioChannelListAdapter.getView(pos, null, null);
								ValnoZoTV_Radio.this.mLLLiveRadioChannel.addView(subView);
							}
							
							isLiveRadioChannelLoading = false;
							
							if ( !isRadioChannelLoading && !isLiveRadioChannelLoading )
								Utils.hideWaitingDialog();
						}
					});
				}
			});
			thread.start();
		}

		@Override
		public void onFailed(HttpQueueItem item) {
			if (bPaused == false && ValnoZoTVApp.isActivityVisible() ) {
				// try reloading after 2s
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						ValnoZoTV_RadioApi.getInstance(ValnoZoTV_Radio.this.getContext()).getLiveRadioList(mLiveRadioChannelListUpdatedListener);
					}
				}, 2000);
			}
		}
	};
	
	private OnClickListener mRadioChannelItemClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag is the item bound in getView. Its index is its position in the shared list,
			// and ValnoZoTV_RadioList receives it as the channel index.
			ValnoZoTV_RadioChannelListItem itemInfo = (ValnoZoTV_RadioChannelListItem) v.getTag();
			Assert.assertTrue(null != itemInfo);

			Intent intent = new Intent(ValnoZoTV_Radio.this.getContext(), ValnoZoTV_RadioList.class);
			intent.putExtra(ValnoZoTV_RadioList.INTENT_PARM_CHANNEL_INDEX, itemInfo.index);
			ValnoZoTV_Radio.this.getContext().startActivity(intent);
		}
	};
	
	private OnClickListener mLiveRadioChannelItemClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			ValnoZoTV_LiveRadioChannelListItem itemInfo = (ValnoZoTV_LiveRadioChannelListItem) v.getTag();
			Assert.assertTrue(null != itemInfo);

			Intent intent = new Intent(ValnoZoTV_Radio.this.getContext(), ValnoZoTV_RadioPlay.class);
			// Live rows open the player directly, with the live flag set and the row's index.
			intent.putExtra(ValnoZoTV_RadioPlay.INTENT_PARM_IS_LIVE_RADIO, true);
			intent.putExtra(ValnoZoTV_RadioPlay.INTENT_PARM_CHANNEL_INDEX, itemInfo.index);
			ValnoZoTV_Radio.this.getContext().startActivity(intent);
		}
	};
	
    private class RadioChannelListAdapter extends ArrayAdapter<ValnoZoTV_RadioChannelListItem> {

        public RadioChannelListAdapter(Context context, int textViewResourceId, ArrayList<ValnoZoTV_RadioChannelListItem> items) {
                super(context, textViewResourceId, items);
        }
        
        @Override
    	public int getCount() {
    		// Counts the shared static list directly, returning 0 when it is null.
    		return ValnoZoTVApp.radioChannelList == null ? 0 : ValnoZoTVApp.radioChannelList.size();
    	}

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
                View v = convertView;
                ValnoZoTV_RadioChannelListItem radioItem = this.getItem(position);

                // The click listener is attached only when a row is inflated, but the tag is reset
                // on every call, so a reused row opens the item it now shows.
                if (v == null) {
                    LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = vi.inflate(R.layout.tab_radio_channel_item, null);
                    v.setOnClickListener(ValnoZoTV_Radio.this.mRadioChannelItemClickListener);
                }

                v.setTag(radioItem);
                LinearLayout layout = (LinearLayout) v.findViewById(R.id.llRadioItem);
                layout.setBackgroundResource(R.drawable.archive_list_item_white_bg);
                
				ImageView ivThume = (ImageView) v.findViewById(R.id.ivPreview);
				// A row whose thumbnail has not loaded yet keeps the layout's default image.
				if (radioItem.tag != null) {
					Bitmap bmp = (Bitmap) radioItem.tag;
					ivThume.setImageBitmap(bmp);
				}

				TextView tvName = (TextView) v.findViewById(R.id.tvName);
				tvName.setText(radioItem.name);

                return v;
        }
    }

    private class LiveRadioChannelListAdapter extends ArrayAdapter<ValnoZoTV_LiveRadioChannelListItem> {

        public LiveRadioChannelListAdapter(Context context, int textViewResourceId, ArrayList<ValnoZoTV_LiveRadioChannelListItem> items) {
                super(context, textViewResourceId, items);
        }
        
        @Override
    	public int getCount() {
    		return ValnoZoTVApp.liveRadioChannelList == null ? 0 : ValnoZoTVApp.liveRadioChannelList.size();
    	}

        /**
         * Binds rows the same way as the radio channel adapter, but its rows open the live player.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
                View v = convertView;
                ValnoZoTV_LiveRadioChannelListItem radioItem = this.getItem(position);

                if (v == null) {
                    LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = vi.inflate(R.layout.tab_radio_channel_item, null);
                    v.setOnClickListener(ValnoZoTV_Radio.this.mLiveRadioChannelItemClickListener);
                }

                v.setTag(radioItem);
                LinearLayout layout = (LinearLayout) v.findViewById(R.id.llRadioItem);
                layout.setBackgroundResource(R.drawable.archive_list_item_white_bg);
                
				ImageView ivThume = (ImageView) v.findViewById(R.id.ivPreview);
				if (radioItem.tag != null) {
					Bitmap bmp = (Bitmap) radioItem.tag;
					ivThume.setImageBitmap(bmp);
				}

				TextView tvName = (TextView) v.findViewById(R.id.tvName);
				tvName.setText(radioItem.name);

                return v;
        }
    }
}
