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
 * Tab listing archived videos in pages. Items live in the shared ValnoZoTVApp.archiveList, and
 * the adapter adds one "load more" row after them.
 */
public class ValnoZoTV_Archive extends KhmerTabView implements View.OnClickListener {
	private boolean bPaused = true;
	private ListView mPRLArchive;
	private ProgressDialog mProgressDlg;
	private ViewGroup mRootView;
	private ArchiveListAdapter mArchiveListAdapter;
	private int mPageIndex = 0;
	private boolean isLoading = false;
	// False once a page after the first comes back empty: the archive has no more pages.
	private boolean hasMorePages = true;

	public ValnoZoTV_Archive(Context context, AttributeSet attrs) {
		super(context, attrs);

		// init root view
		mRootView = (ViewGroup) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.tab_archive, null);
		addView(mRootView);
	}

	@Override
	public void onPause() {
		bPaused = true;
	}

	@Override
	public void onResume() {
		bPaused = false;

		// init UI components... go ahead
		initUIComponents();

		// Each resume starts again from page 0 with an empty shared list, so item indices also
		// restart at 0.
		mPageIndex = 0;
		hasMorePages = true;
		ValnoZoTVApp.archiveList.clear();
		loadArchiveList();
	}

	private void initUIComponents() {
		// init active list view
		mPRLArchive = (ListView) findViewById(R.id.prlArchiveList);

		// init adapter
		mArchiveListAdapter = new ArchiveListAdapter(getContext(), R.id.prlArchiveList, ValnoZoTVApp.archiveList);
		mPRLArchive.setAdapter(mArchiveListAdapter);

		// set item listener
		mPRLArchive.setOnItemClickListener(mArchiveItemClickListener);
	}

	private void loadArchiveList() {
		// The blocking dialog is shown only for the first page; later pages show the load-more row
		// instead.
		if (mPageIndex == 0) {
			mProgressDlg = Utils.showWaitingDlg(getContext());
		}

		ValnoZoTV_ArchiveApi.getInstance(getContext()).getArchiveList(mArchiveListUpdatedListener, mPageIndex);
	}

	@Override
	public void onClick(View v) {
		// do nothing
	}

	private HttpFeederListener mArchiveListUpdatedListener = new HttpFeederListener() {

		@Override
		public void onSuccess(HttpQueueItem item) {
			// create list
			ValnoZoTV_ArchiveList list = (ValnoZoTV_ArchiveList) item.result;

			// check null
			Assert.assertTrue(list != null);

			// merge to global list
			int orgSize = ValnoZoTVApp.archiveList.size();
			// Page-local indices are replaced with positions in the shared list. For example, with
			// 20 items already loaded, a page of 10 gets indices 20..29. The player looks items up
			// by this index.
			for (int i = 0; i < list.size(); i++) {
				list.get(i).index = orgSize + i;
				ValnoZoTVApp.archiveList.add(list.get(i));
			}
			mArchiveListAdapter.notifyDataSetChanged();

			// dismiss dialog
			Utils.hideWaitingDialog();

			// set loading flag to false
			isLoading = false;

			// start to load thumbnails. The thread walks its own copy of the list, because the UI
			// thread clears the shared list on resume and grows it with the next page; that page
			// starts its own thread.
			final ArrayList<ValnoZoTV_ArchiveListItem> items = new ArrayList<ValnoZoTV_ArchiveListItem>(ValnoZoTVApp.archiveList);
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {

					long starttime = System.currentTimeMillis();
					// Only items without a bitmap are fetched.
					for (int i = 0; i < items.size(); i++) {
						ValnoZoTV_ArchiveListItem item = items.get(i);
						if (item.tag == null) {
							try {
								Bitmap bitmap = ImageFeeder.FEEDER.getImage(getContext(), item.thumb, -1, -1, true,
										null, item);
								item.tag = bitmap;
							} catch (Exception e) {
								// A blank 80x60 placeholder marks the item as done, so it is not
								// fetched again and its loading indicator is hidden.
								Bitmap bmp = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
								item.tag = bmp;
							}
						}

						// The list is refreshed at most about every 100 ms while thumbnails load,
						// not after each image.
						if ((System.currentTimeMillis() - starttime) > 100) {
							((Activity) getContext()).runOnUiThread(new Runnable() {
								@Override
								public void run() {
									mArchiveListAdapter.notifyDataSetChanged();
								}
							});
							starttime = System.currentTimeMillis();
						}
					}

					((Activity) getContext()).runOnUiThread(new Runnable() {

						@Override
						public void run() {
							mArchiveListAdapter.notifyDataSetChanged();
						}
					});

				}
			});
			// The final refresh on the UI thread shows thumbnails that arrived after the last
			// timed refresh.
			thread.start();
		}

		@Override
		public void onFailed(HttpQueueItem item) {
			// An empty page comes here with its empty list (a failed fetch or parse has none).
			// After the first page it is the archive's end: the load-more row goes, with no retry.
			if (mPageIndex > 0 && item.result != null) {
				hasMorePages = false;
				mArchiveListAdapter.notifyDataSetChanged();
				return;
			}

			// The same page is retried every 2 s, but only while this tab is resumed and the
			// activity is visible.
			if (!bPaused && ValnoZoTVApp.isActivityVisible()) {
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						// load the list
						ValnoZoTV_ArchiveApi.getInstance(getContext()).getArchiveList(mArchiveListUpdatedListener,
								mPageIndex);
					}
				}, 2000);
			}
		}
	};

	private AdapterView.OnItemClickListener mArchiveItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// get item
			ValnoZoTV_ArchiveListItem itemInfo = (ValnoZoTV_ArchiveListItem) view.getTag();

			// open the player
			if (itemInfo != null) {
				Intent intent = new Intent(getContext(), ValnoZoTV_ArchivePlay.class);
				// Only the index is passed; the player resolves it against the shared list, so the
				// index must still match the item's position.
				intent.putExtra(ValnoZoTV_ArchivePlay.INTENT_PARM_ARCHIVE_INDEX, itemInfo.index);
				getContext().startActivity(intent);
			}
		}
	};

	private class ArchiveListAdapter extends ArrayAdapter<ValnoZoTV_ArchiveListItem> {

		public ArchiveListAdapter(Context context, int textViewResourceId, ArrayList<ValnoZoTV_ArchiveListItem> items) {
			super(context, textViewResourceId, items);
		}

		@Override
		public int getCount() {
			int size = 0;
			// An empty list gives 0 rows, so no load-more row (and no next-page request) appears
			// before the first page arrives.
			if (ValnoZoTVApp.archiveList != null && ValnoZoTVApp.archiveList.size() != 0) {
				size = ValnoZoTVApp.archiveList.size();

				// Add LoadMore item, until the last page is in
				if (hasMorePages) {
					size += 1;
				}
			}
			return size;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;

			// Position == list size is the load-more row. Binding it requests the next page once;
			// isLoading blocks repeats until success.
			if (position >= ValnoZoTVApp.archiveList.size()) {
				v = getLoadMoreView(convertView, position);

				if (!isLoading) {
					// Load more
					mPageIndex += 1;
					loadArchiveList();
					isLoading = true;
				}
			} else {
				ValnoZoTV_ArchiveListItem archiveItem = getItem(position);

				// init the view
				if (v == null || v.getId() != R.id.llTabActiveItem) {
					LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					v = inflater.inflate(R.layout.tab_archive_item, null);
				}

				// store item for future
				v.setTag(archiveItem);

				// set background and title
				LinearLayout llArchiveItem = (LinearLayout) v.findViewById(R.id.llArchiveItem);
				if (position % 2 == 0) {
					llArchiveItem.setBackgroundResource(R.drawable.archive_list_item_black_bg);
				} else {
					llArchiveItem.setBackgroundResource(R.drawable.archive_list_item_white_bg);
				}

				ProgressBar pbLoading = (ProgressBar) v.findViewById(R.id.pbLoading);
				ImageView ivPreview = (ImageView) v.findViewById(R.id.ivPreview);
				// tag is filled by the thumbnail thread; until then the loading indicator shows, also
				// on a recycled row.
				if (archiveItem.tag != null) {
					Bitmap bmp = (Bitmap) archiveItem.tag;
					pbLoading.setVisibility(View.GONE);
					ivPreview.setImageBitmap(bmp);
				} else {
					pbLoading.setVisibility(View.VISIBLE);
					ivPreview.setImageBitmap(null);
				}

				TextView tvDate = (TextView) v.findViewById(R.id.tvDate);
				TextView tvDescription = (TextView) v.findViewById(R.id.tvDescription);
				TextView tvVideoLength = (TextView) v.findViewById(R.id.tvVideoLength);

				tvDate.setText(archiveItem.date);
				tvDescription.setText(archiveItem.description);
				tvVideoLength.setText(archiveItem.videoLength);
			}

			return v;
		}

		private View getLoadMoreView(View convertView, int position) {
			LinearLayout view = (LinearLayout) ((LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.load_more, null);
			LinearLayout llLoadMore = (LinearLayout) view.findViewById(R.id.llLoadMore);
			// Same parity rule as item rows, so the stripes continue through the load-more row.
			if (position % 2 == 0) {
				llLoadMore.setBackgroundResource(R.drawable.archive_list_item_black_bg);
			} else {
				llLoadMore.setBackgroundResource(R.drawable.archive_list_item_white_bg);
			}
			return view;
		}
	}
}
