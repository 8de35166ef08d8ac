/*
 * Fetches three XML feeds and turns each into a list of item objects: the live radio list, the
 * radio channel list, and the track playlist of one channel. Each public get method first stores
 * the caller's listener in a field, then asks XMLFeeder for the URL and passes a private relay
 * listener. If a Document comes back at once, it is parsed and returned directly. Otherwise the
 * method returns null, and the relay later parses item.result and forwards it to the stored
 * listener. Each feed has one listener field, so a second call before the first completes
 * redirects the first result to the newer listener.
 */
package tv.valnozo.app.android.radio;

import android.content.Context;
import android.util.Log;

import com.peldaro.android.web.cache.WebCacheConstant;
import com.peldaro.android.web.feeder.base.HttpFeederListener;
import com.peldaro.android.web.feeder.base.HttpQueueItem;
import com.peldaro.android.web.feeder.base.XMLFeeder;

import java.net.URL;
import java.util.ArrayList;

import junit.framework.Assert;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import tv.valnozo.app.android.ValnoZoTVConstant;

public class ValnoZoTV_RadioApi
{
	/**
	 * Lazily created shared instance; it keeps the Context from whichever call created it.
	 */
	private static ValnoZoTV_RadioApi radioApi;
	private Context mContext;

	// interface
	private HttpFeederListener mLiveRadioListener;
	/**
	 * Caller listener for channel-list results, replaced on every getRadioChannelList call.
	 */
	private HttpFeederListener mRadioChannelListener;
	/**
	 * Caller listener for track-list results, replaced on every getRadioList call.
	 */
	private HttpFeederListener mRadioListener;

	// getInstance: Singleton method
	public static ValnoZoTV_RadioApi getInstance(Context context)
	{
		// Only the first caller's Context is stored; later calls get the same instance whatever
		// context they pass.
		if (radioApi == null)
			radioApi = new ValnoZoTV_RadioApi(context);

		return radioApi;
	}

	/**
	 * The constructor is public, so code can also build separate instances that do not share the
	 * singleton's listener fields.
	 */
	public ValnoZoTV_RadioApi(Context context)
	{
		mContext = context;
	}

	///////////////////////////////////////////////////////////////////////////
	private HttpFeederListener mLiveRadioUpdateListener = new HttpFeederListener()
	{
		// Relay for the live feed: it swaps the Document in item.result for the parsed list, so
		// the caller's listener receives an ArrayList and not a Document.
		@SuppressWarnings("unchecked")
		public void onSuccess(HttpQueueItem item)
		{
			Document root = (Document)item.result;

			item.result = parseResponseLiveRadio(root);

			Assert.assertTrue(mLiveRadioUpdateListener != null);

			if (item.result == null)
				mLiveRadioUpdateListener.onFailed(item);
			else
			{
				ArrayList<ValnoZoTV_LiveRadioChannelListItem> result =
					(ArrayList<ValnoZoTV_LiveRadioChannelListItem>)item.result;

				Assert.assertTrue(mLiveRadioUpdateListener != null);

				// An empty list is reported as failure, so an Items document with no Item elements
				// reaches the caller's onFailed.
				if (result.size() > 0)
					mLiveRadioListener.onSuccess(item);
				else
					mLiveRadioListener.onFailed(item);
			}
		}

		public void onFailed(HttpQueueItem item)
		{
			Assert.assertTrue(mLiveRadioListener != null);

			mLiveRadioListener.onFailed(item);
		}
	};
	
	public ArrayList<ValnoZoTV_LiveRadioChannelListItem> getLiveRadioList(HttpFeederListener listener)
	{
		// Stored before the request so the relay can reach this listener when the response arrives
		// later.
		mLiveRadioListener = listener;
			
		ArrayList<ValnoZoTV_LiveRadioChannelListItem> result = null;

		try
		{
			// get document xml
			URL url = new URL(ValnoZoTVConstant.KHMER_LIVE_RADIO_URL);
			// A non-null Document is parsed and returned here synchronously; with null, the result
			// can only come through mLiveRadioUpdateListener.
			Document root = XMLFeeder.FEEDER.getResponseForGetMethod
				(mContext, url, mLiveRadioUpdateListener, null, false);

			if (root != null)
				result = parseResponseLiveRadio(root);

		} catch (Exception e)
		{
		}

		// Also null when the URL is malformed or anything throws, since the catch swallows every
		// exception.
		return result;
	}

	@SuppressWarnings("unchecked")
	private ArrayList<ValnoZoTV_LiveRadioChannelListItem> parseResponseLiveRadio(Document root)
	{
		// Returns null when the first child of the document is not Items or any step throws.
		// Otherwise it returns a list in document order, which may be empty.
		ArrayList<ValnoZoTV_LiveRadioChannelListItem> result = new ArrayList();

		NodeList subNodeList = root.getChildNodes();
		NodeList itemNodeList;

		try
		{
			// The document's first child must be Items itself; a leading comment node fails this
			// check. An empty document makes item(0) null, the call throws, and the catch returns
			// null.
			if (!subNodeList.item(0).getNodeName().equals("Items"))
				return null;

			// parse item nodes
			itemNodeList = root.getElementsByTagName("Item");

			// add ValnoZoTV_LiveRadioChannelListItem to result one by one
			if (itemNodeList != null)
			{
				// getElementsByTagName searches the whole tree, so Item elements at any depth are
				// collected; index records the position, e.g. the second Item gets 1.
				for (int i = 0; i < itemNodeList.getLength(); i++)
				{
					ValnoZoTV_LiveRadioChannelListItem liveRadioItem = new ValnoZoTV_LiveRadioChannelListItem();
					Node item = itemNodeList.item(i);

					liveRadioItem.index = i;

					// Only the Name, Thumb and URL children are copied; other children are
					// ignored. A missing field stays null, and a repeated one keeps its last
					// value.
					for (int j = 0; j < item.getChildNodes().getLength(); j++)
					{
						Node subItem = item.getChildNodes().item(j);

						if (subItem.getNodeName().equals("Name"))
							liveRadioItem.name = XMLFeeder.getNodeValue(item.getChildNodes(), j);
						else if (subItem.getNodeName().equals("Thumb"))
							liveRadioItem.thumb = XMLFeeder.getNodeValue(item.getChildNodes(), j);
						else if (subItem.getNodeName().equals("URL"))
							liveRadioItem.url = XMLFeeder.getNodeValue(item.getChildNodes(), j);
					}

					result.add(liveRadioItem);
				}
			}
		} catch (Exception e)
		{
			// Concatenation logs the Document object's toString, not the raw XML text.
			Log.e(WebCacheConstant.WEB_CACHE_MODULE_NAME, "parse xml erro: xml = " + root);

			return null;
		}

		return result;
	}

	///////////////////////////////////////////////////////////////////////////
	public ArrayList<ValnoZoTV_RadioChannelListItem> getRadioChannelList(HttpFeederListener listener)
	{
		// Stored before the request so mRadioChannelUpdateListener can forward to it.
		mRadioChannelListener = listener;
		
		ArrayList<ValnoZoTV_RadioChannelListItem> result = null;

		try
		{
			// get document xml
			URL url = new URL(ValnoZoTVConstant.KHMER_RADIO_URL);
			// A Document returned here is parsed at once; a null return leaves delivery to the
			// relay listener.
			Document root = XMLFeeder.FEEDER.getResponseForGetMethod
				(mContext, url, mRadioChannelUpdateListener, null, false);

			if (root != null)
				result = parseResponseRadioChannelList(root);

		} catch (Exception e)
		{
		}

		return result;
	}

	/**
	 * Same relay pattern as the live feed: it parses, then reports success only for a non-empty
	 * channel list.
	 */
	@SuppressWarnings("unchecked")
	private HttpFeederListener mRadioChannelUpdateListener = new HttpFeederListener()
	{
		public void onSuccess(HttpQueueItem item)
		{
			Document root = (Document)item.result;

			item.result = parseResponseRadioChannelList(root);

			Assert.assertTrue(mRadioChannelListener != null);

			if (item.result == null)
				mRadioChannelListener.onFailed(item);
			else
			{
				ArrayList<ValnoZoTV_RadioChannelListItem> result =
					(ArrayList<ValnoZoTV_RadioChannelListItem>)item.result;

				Assert.assertTrue(mRadioChannelListener != null);

				// A channel feed that parses but holds no Item elements is reported as failure.
				if (result.size() > 0)
					mRadioChannelListener.onSuccess(item);
				else
					mRadioChannelListener.onFailed(item);
			}
		}

		public void onFailed(HttpQueueItem item)
		{
			Assert.assertTrue(mRadioChannelListener != null);

			mRadioChannelListener.onFailed(item);
		}
	};

	@SuppressWarnings("unchecked")
	private ArrayList<ValnoZoTV_RadioChannelListItem> parseResponseRadioChannelList(Document root)
	{
		ArrayList<ValnoZoTV_RadioChannelListItem> result = new ArrayList();

		NodeList subNodeList = root.getChildNodes();
		NodeList itemNodeList;

		try
		{
			// This feed also needs Items as the document's first child, but here the Playlist
			// child fills playlistURL in place of URL.
			if (!subNodeList.item(0).getNodeName().equals("Items"))
				return null;

			// parse item nodes
			itemNodeList = root.getElementsByTagName("Item");

			// add ValnoZoTV_RadioChannelListItem to result one by one
			if (itemNodeList != null)
			{
				for (int i = 0; i < itemNodeList.getLength(); i++)
				{
					ValnoZoTV_RadioChannelListItem radioChannelItem = new ValnoZoTV_RadioChannelListItem();
					Node item = itemNodeList.item(i);

					radioChannelItem.index = i;
					
					for (int j = 0; j < item.getChildNodes().getLength(); j++)
					{
						Node subItem = item.getChildNodes().item(j);

						// playlistURL is the address that ValnoZoTV_RadioList later passes to
						// getRadioList.
						if (subItem.getNodeName().equals("Name"))
							radioChannelItem.name = XMLFeeder.getNodeValue(item.getChildNodes(), j);
						else if (subItem.getNodeName().equals("Thumb"))
							radioChannelItem.thumb = XMLFeeder.getNodeValue(item.getChildNodes(), j);
						else if (subItem.getNodeName().equals("Playlist"))
							radioChannelItem.playlistURL = XMLFeeder.getNodeValue(item.getChildNodes(), j);
					}

					result.add(radioChannelItem);
				}
			}
		} catch (Exception e)
		{
			Log.e(WebCacheConstant.WEB_CACHE_MODULE_NAME, "parse xml erro: xml = " + root);

			return null;
		}

		return result;
	}

	///////////////////////////////////////////////////////////////////////////
	public ArrayList<ValnoZoTV_RadioListItem> getRadioList(String audioListURL, HttpFeederListener listener)
	{
		// Stored before the request so mRadioUpdateListener can forward to it.
		mRadioListener = listener;
		
		ArrayList<ValnoZoTV_RadioListItem> result = null;

		try
		{
			// get document xml
			URL url = new URL(audioListURL);
			// The URL comes from the caller, so a malformed audioListURL ends in the catch and a
			// null return.
			Document root = XMLFeeder.FEEDER.getResponseForGetMethod
				(mContext, url, mRadioUpdateListener, null, false);

			if (root != null)
				result = parseResponseRadioList(root);

		} catch (Exception e)
		{
		}

		return result;
	}

	@SuppressWarnings("unchecked")
	private HttpFeederListener mRadioUpdateListener = new HttpFeederListener()
	{
		public void onSuccess(HttpQueueItem item)
		{
			Document root = (Document)item.result;

			item.result = parseResponseRadioList(root);

			Assert.assertTrue(mRadioListener != null);

			if (item.result == null)
				mRadioListener.onFailed(item);
			else
			{
				ArrayList<ValnoZoTV_RadioListItem> result =
					(ArrayList<ValnoZoTV_RadioListItem>)item.result;

				Assert.assertTrue(mRadioListener != null);

				if (result.size() > 0)
					mRadioListener.onSuccess(item);
				else
					mRadioListener.onFailed(item);
			}
		}

		public void onFailed(HttpQueueItem item)
		{
			Assert.assertTrue(mRadioListener != null);

			mRadioListener.onFailed(item);
		}
	};

	@SuppressWarnings("unchecked")
	private ArrayList<ValnoZoTV_RadioListItem> parseResponseRadioList(Document root)
	{
		ArrayList<ValnoZoTV_RadioListItem> result = new ArrayList();

		NodeList subNodeList = root.getChildNodes();
		NodeList itemNodeList;

		try
		{
			// Track playlists use a different schema: the root is playlist and the rows are track
			// elements with lowercase children.
			if (!subNodeList.item(0).getNodeName().equals("playlist"))
				return null;

			// parse item nodes
			itemNodeList = root.getElementsByTagName("track");

			// add ValnoZoTV_RadioListItem to result one by one
			if (itemNodeList != null)
			{
				// Each track's index is its position among every track element in the document.
				for (int i = 0; i < itemNodeList.getLength(); i++)
				{
					ValnoZoTV_RadioListItem radioItem = new ValnoZoTV_RadioListItem();
					Node item = itemNodeList.item(i);

					radioItem.index = i;
					
					for (int j = 0; j < item.getChildNodes().getLength(); j++)
					{
						Node subItem = item.getChildNodes().item(j);

						if (subItem.getNodeName().equals("title"))
						{
							radioItem.title = XMLFeeder.getNodeValue(item.getChildNodes(), j);
							// date is the 10 characters just before the title's last character.
							// For "Show [abcdefghij]" (length 17) this is substring(6, 16) =
							// "abcdefghij". A title shorter than 11 characters throws, and the
							// whole parse returns null.
							radioItem.date = radioItem.title.substring(radioItem.title.length() - 11, radioItem.title.length() - 1);
						}
						else if (subItem.getNodeName().equals("location"))
							radioItem.location = XMLFeeder.getNodeValue(item.getChildNodes(), j);
						else if (subItem.getNodeName().equals("annotation"))
							radioItem.annotation = XMLFeeder.getNodeValue(item.getChildNodes(), j);
						else if (subItem.getNodeName().equals("image"))
							radioItem.image = XMLFeeder.getNodeValue(item.getChildNodes(), j);
					}

					result.add(radioItem);
				}
			}
		} catch (Exception e)
		{
			Log.e(WebCacheConstant.WEB_CACHE_MODULE_NAME, "parse xml erro: xml = " + root);

			return null;
		}

		return result;
	}

};
