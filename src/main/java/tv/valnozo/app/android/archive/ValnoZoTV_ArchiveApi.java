/*
 * Fetches one page of the archive feed as XML and turns its Item elements into archive list items.
 * getArchiveList records the caller as the listener, builds the page URL and asks the XML feeder,
 * with this object as the feeder's callback. Replies reaching onSuccess are parsed, then a
 * non-empty list goes to the listener's onSuccess and a null or empty one to its onFailed.
 */
package tv.valnozo.app.android.archive;

import android.content.Context;
import android.util.Log;

import com.peldaro.android.web.cache.WebCacheConstant;
import com.peldaro.android.web.feeder.base.HttpFeederListener;
import com.peldaro.android.web.feeder.base.HttpQueueItem;
import com.peldaro.android.web.feeder.base.XMLFeeder;

import java.net.URL;

import junit.framework.Assert;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import tv.valnozo.app.android.ValnoZoTVConstant;

public class ValnoZoTV_ArchiveApi implements HttpFeederListener {
	/**
	 * Created once by getInstance with the first caller's context, which later calls do not
	 * replace.
	 */
	private static ValnoZoTV_ArchiveApi archiveApi;
	/**
	 * Only one listener is kept: each getArchiveList call replaces it, so any reply arriving later
	 * goes to the newest caller.
	 */
	private HttpFeederListener mListener;
	private Context mContext;
	
	public static ValnoZoTV_ArchiveApi getInstance(Context context) {
		if (archiveApi == null){
			archiveApi = new ValnoZoTV_ArchiveApi(context);
		}
		
		return archiveApi;
	}

	public ValnoZoTV_ArchiveApi(Context context) {
		mContext = context;
	}

	void setListener(HttpFeederListener listener) {
		mListener = listener;
	}

	public ValnoZoTV_ArchiveList getArchiveList(HttpFeederListener listener, int pageNo) {
		// check
		Assert.assertTrue(pageNo >= 0);

		// set listener
		setListener(listener);

		// Stays null unless the feeder returns a document at once; otherwise the page arrives
		// later through onSuccess or onFailed.
		ValnoZoTV_ArchiveList result = null;

		try {
			// make a request
			String path = String.format(ValnoZoTVConstant.KHMER_LIVE_TV_ARCHIVE_URL, pageNo);
			URL url = new URL(path);
			Document root = XMLFeeder.FEEDER.getResponseForGetMethod(mContext, url, this, pageNo, false);
			if (root != null) {
				result = parseResponse(root);
			}

		} catch (Exception e) {
			// do nothing
		}

		return result;
	}

	private ValnoZoTV_ArchiveList parseResponse(Document root) {
		// create result
		ValnoZoTV_ArchiveList result = new ValnoZoTV_ArchiveList();

		// get child list
		NodeList subNodeList = root.getChildNodes();

		try {
			// check root
			if (!subNodeList.item(0).getNodeName().equals("Items")) {
				result = null;
				return result;
			}

			// get event node list
			subNodeList = root.getElementsByTagName("Item");

			if (subNodeList != null) {
				for (int i = 0; i < subNodeList.getLength(); i++) {
					// create item
					ValnoZoTV_ArchiveListItem archiveItem = new ValnoZoTV_ArchiveListItem();

					// get node
					Node node = subNodeList.item(i);

					// parse xml
					for (int j = 0; j < node.getChildNodes().getLength(); j++) {
						Node subNode = node.getChildNodes().item(j);
						// Position within this page only; the archive tab renumbers items on merge
						// as the shared list's old size plus this value.
						archiveItem.index = i;
						if (subNode.getNodeName().equals("Name")) {
							String name = XMLFeeder.getNodeValue(node.getChildNodes(), j);
							// Splits at the first " : ", e.g. "A : B c" gives date "A" and
							// description "B c"; a name without it makes substring throw.
							String token = " : ";
							int pos = name.indexOf(token);
							archiveItem.date = name.substring(0, pos);
							archiveItem.description = name.substring(pos + token.length());
						} else if (subNode.getNodeName().equals("Thumb")) {
							archiveItem.thumb = XMLFeeder.getNodeValue(node.getChildNodes(), j);
						}  else if (subNode.getNodeName().equals("URL_RTSP")) {
							archiveItem.url = XMLFeeder.getNodeValue(node.getChildNodes(), j);
						} else if (subNode.getNodeName().equals("URL_M3U8")) {
							archiveItem.urlM3U8= XMLFeeder.getNodeValue(node.getChildNodes(), j);
						} else if (subNode.getNodeName().equals("VideoLengthSec")) {
							archiveItem.videoLength = XMLFeeder.getNodeValue(node.getChildNodes(), j);
						}
					}

					// add to list
					result.add(archiveItem);
				}
			}

		} catch (Exception e) {
			Log.e(WebCacheConstant.WEB_CACHE_MODULE_NAME, "parse xml erro: xml = " + root);
			// Any exception drops the whole page, not just the item being parsed.
			result = null;
		}

		// return result
		return result;
	}

	@Override
	public void onSuccess(HttpQueueItem item) {
		// get result
		Document root = (Document) item.result;

		// set object back
		item.result = parseResponse(root);

		// check call back listener
		Assert.assertTrue(mListener != null);

		// An empty page goes to onFailed with an empty list, not null, so the tab can tell the
		// archive's end from an error.
		if (item.result == null) {
			// callback the listen onFailed
			mListener.onFailed(item);
		} else {
			ValnoZoTV_ArchiveList result = (ValnoZoTV_ArchiveList) item.result;
			if (result.size() > 0) {
				mListener.onSuccess(item);
			} else {
				mListener.onFailed(item);
			}
		}
	}

	@Override
	public void onFailed(HttpQueueItem item) {
		mListener.onFailed(item);
	}
}
