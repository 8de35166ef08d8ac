/*
 * Activity that looks up a channel by its intent index, shows the channel's name and thumbnail,
 * and requests its track playlist through ValnoZoTV_RadioApi behind a waiting dialog. On success
 * the list is stored on the shared channel item and bound to the ListView. On failure the request
 * is repeated each second until the activity is destroyed. Tapping a row opens ValnoZoTV_RadioPlay
 * with the channel index and the track index. A banner ad is inserted into the layout.
 */
package tv.valnozo.app.android.radio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.peldaro.android.ui.common.WebImageView;
import com.peldaro.android.util.Utils;
import com.peldaro.android.web.feeder.base.HttpFeederListener;
import com.peldaro.android.web.feeder.base.HttpQueueItem;

import java.util.ArrayList;

import junit.framework.Assert;

import tv.valnozo.app.android.ValnoZoTVApp;
import tv.valnozo.app.android.R;

/**
 * Shows the tracks of one radio channel, chosen by index into ValnoZoTVApp.radioChannelList.
 */
public class ValnoZoTV_RadioList extends Activity
{
	public final static String INTENT_PARM_CHANNEL_INDEX = "channel_index";

	private int mChannelIndex;

	private ValnoZoTV_RadioChannelListItem mRadioChannelListItem;
	private TextView mTVChannelName;
	private WebImageView mWIChannelThumb;
	private ListView mLVRadio;
	private RadioListAdapter mRadioListAdapter;
	
	private AdView adView;
	/**
	 * Set in onDestroy and read by a pending retry, so retries stop once the screen is gone.
	 */
	private boolean mDestroyed = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// get parameter
		Bundle extra = this.getIntent().getExtras();

		// Extras are required: without them mRadioChannelListItem stays null, and initUIComponents
		// and the playlist request dereference it. A missing key makes getInt return 0, selecting
		// the first channel.
		if (extra != null)
		{
			mChannelIndex = extra.getInt(INTENT_PARM_CHANNEL_INDEX);

			mRadioChannelListItem = ValnoZoTVApp.radioChannelList.get(mChannelIndex);
		}

		// set content view
		setContentView(R.layout.radio_list);

		initUIComponents();

		// The list returned synchronously is ignored, so results reach the screen only through
		// mRadioListFeedListener.
		ValnoZoTV_RadioApi.getInstance(this).getRadioList(mRadioChannelListItem.playlistURL, mRadioListFeedListener);

		Utils.showWaitingDlg(this);
		
		// make AdView		
		adView = new AdView(this);
	    adView.setAdUnitId("YOUR_ADMOB_AD_UNIT_ID");
	    adView.setAdSize(AdSize.SMART_BANNER);

	    LinearLayout layout = (LinearLayout)findViewById(R.id.radioListLayout);
	    // Index 1 makes the ad the second child of radioListLayout.
	    layout.addView(adView, 1);

	    // Initiate a generic request to load it with an ad
	    AdRequest adRequest = ValnoZoTVApp.getAdMobAdRequest();	    
	    adView.loadAd(adRequest);
	}

	private void initUIComponents()
	{
		mTVChannelName = (TextView)findViewById(R.id.tvRadioChannelName);
		mWIChannelThumb = (WebImageView)findViewById(R.id.ivRadioChannelLogo);

		mLVRadio = (ListView)findViewById(R.id.lvRadioList);
		mLVRadio.setOnItemClickListener(mRadioItemClickListener);

		mWIChannelThumb.setWebImagePath(mRadioChannelListItem.thumb);
		mTVChannelName.setText(mRadioChannelListItem.name);
	}

	private HttpFeederListener mRadioListFeedListener = new HttpFeederListener()
	{
		@SuppressWarnings("unchecked")
		public void onSuccess(HttpQueueItem item)
		{
			// The list is stored on the shared channel item, so it stays on
			// ValnoZoTVApp.radioChannelList after this activity ends.
			mRadioChannelListItem.playlist = (ArrayList<ValnoZoTV_RadioListItem>)item.result;

			// Binding happens only when a list arrived; the waiting dialog is hidden either way.
			if (mRadioChannelListItem.playlist != null)
			{
				mRadioListAdapter = new RadioListAdapter(ValnoZoTV_RadioList.this,
					R.id.lvRadioList, mRadioChannelListItem.playlist);

				mLVRadio.setAdapter(mRadioListAdapter);
				mRadioListAdapter.notifyDataSetChanged();
			}

			Utils.hideWaitingDialog();
		}

		// Retries the same playlist one second later, with no limit until this screen is
		// destroyed. The waiting dialog stays shown until a fetch succeeds.
		public void onFailed(HttpQueueItem item)
		{
			// A Handler made without a Looper posts to the thread that called onFailed.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					if (!mDestroyed)
						ValnoZoTV_RadioApi.getInstance(ValnoZoTV_RadioList.this)
							.getRadioList(mRadioChannelListItem.playlistURL, mRadioListFeedListener);
				}
			}, 1000);
		}
	};
	
	private AdapterView.OnItemClickListener mRadioItemClickListener = new AdapterView.OnItemClickListener()
	{
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// The track is read from the row's tag set in getView, not from position.
			ValnoZoTV_RadioListItem itemInfo = (ValnoZoTV_RadioListItem)view.getTag();

			Assert.assertTrue(itemInfo != null);

			Intent intent = new Intent(ValnoZoTV_RadioList.this, ValnoZoTV_RadioPlay.class);

			intent.putExtra(ValnoZoTV_RadioPlay.INTENT_PARM_IS_LIVE_RADIO, false);
			// The channel's own index field is sent, that is, its position in the parsed channel
			// list.
			intent.putExtra(ValnoZoTV_RadioPlay.INTENT_PARM_CHANNEL_INDEX, mRadioChannelListItem.index);
			intent.putExtra(ValnoZoTV_RadioPlay.INTENT_PARM_RADIO_INDEX, itemInfo.index);

			startActivity(intent);
		}
	};

	private class RadioListAdapter extends ArrayAdapter<ValnoZoTV_RadioListItem>
	{
		public RadioListAdapter(Context context, int textViewResourceId, ArrayList<ValnoZoTV_RadioListItem> items)
		{
			super(context, textViewResourceId, items);
		}

		@Override
		public int getCount()
		{
			// The count follows the shared channel playlist rather than the array handed to the
			// superclass.
			return mRadioChannelListItem.playlist == null ? 0 : mRadioChannelListItem.playlist.size();
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			View v = convertView;
			ValnoZoTV_RadioListItem radioItem = getItem(position);

			// A recycled view is reused only when its root id is llTabActiveItem; any other view
			// is replaced by a fresh inflate.
			if (v == null || v.getId() != R.id.llTabActiveItem)
			{
				LayoutInflater vi = (LayoutInflater)getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				v = vi.inflate(R.layout.tab_radio_item, null);
			}

			// The tag holds the row's track so the click listener can recover it.
			v.setTag(radioItem);

			LinearLayout llRadioItem = (LinearLayout)v.findViewById(R.id.llRadioItem);

			// Rows alternate backgrounds: positions 0 and 2 get the white one, 1 and 3 the black
			// one.
			if (position % 2 == 0)
				llRadioItem.setBackgroundResource(R.drawable.archive_list_item_white_bg);
			else
				llRadioItem.setBackgroundResource(R.drawable.archive_list_item_black_bg);

			// show radio item information
			TextView tvName = (TextView)v.findViewById(R.id.tvName);
			TextView tvDate = (TextView)v.findViewById(R.id.tvDate);
			TextView tvTime = (TextView)v.findViewById(R.id.tvTime);

			tvName.setText(radioItem.title);
			// The date is filled in but kept hidden, so only the title and annotation show.
			tvDate.setVisibility(View.GONE);
			tvDate.setText(radioItem.date);
			tvTime.setText(radioItem.annotation);

			// use custom font
			Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Nokora.ttf");

			tvName.setTypeface(tf);
			tvTime.setTypeface(tf);

			return v;
		}
	}
	
	@Override
	public void onDestroy()
	{
		// Set before teardown so a retry already queued on the Handler skips its request.
		mDestroyed = true;

	    if (adView != null)
	    {
	    	adView.removeAllViews();
	        adView.destroy();
	      }

		super.onDestroy();
	}
}
