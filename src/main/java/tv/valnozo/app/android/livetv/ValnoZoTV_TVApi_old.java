/*
 * Fetches the same channel XML and parses it into a map from channel name to entry.
 * getLiveTVConfig gives the feeder no callback and parses only a Document that is returned
 * directly. The callback methods instead take their target listener from an XMLFeederTag carried
 * as the queue item's tag, so they depend on that tag type. The parsing checks and fields match
 * ValnoZoTV_TVApi.
 */
package tv.valnozo.app.android.livetv;

import android.content.Context;
import android.util.Log;

import com.peldaro.android.web.cache.WebCacheConstant;
import com.peldaro.android.web.feeder.base.HttpFeederListener;
import com.peldaro.android.web.feeder.base.HttpQueueItem;
import com.peldaro.android.web.feeder.base.XMLFeeder;
import com.peldaro.android.web.feeder.base.XMLFeederTag;

import java.net.URL;

import junit.framework.Assert;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import tv.valnozo.app.android.ValnoZoTVConstant;

/**
 * Same fetch and parse as ValnoZoTV_TVApi, but the result is a map keyed by channel name.
 */
public class ValnoZoTV_TVApi_old implements HttpFeederListener{

	private static ValnoZoTV_TVApi_old tvApi;
	private Context mContext;
	 
	 
	public static ValnoZoTV_TVApi_old getInstance(Context context)
	{
		if (tvApi == null)
			tvApi = new ValnoZoTV_TVApi_old(context);
		return tvApi;
	}
	private ValnoZoTV_TVApi_old(Context context) {
		mContext = context;
	}
	

	private HttpFeederListener mListener;
	
	void setListener(HttpFeederListener listener){
		mListener = listener;
	}
	
	
	
	/**
	 * Returns null when no Document comes back, when parsing fails, or when any exception is
	 * thrown.
	 */
	public  ValnoZoTV_TVConfig getLiveTVConfig(HttpFeederListener listener){
		
		setListener(listener);
		
		ValnoZoTV_TVConfig result = null;
		try {
			URL url = new URL(ValnoZoTVConstant.KHMER_LIVE_TV_LIVE_TV_URL);

			Document root = XMLFeeder.FEEDER.getResponseForGetMethod(mContext, url, null, null, false);
			
			if(root != null){
				result = parseResponse(root);
			}
		} catch (Exception ex) {}
		
		return result;
	} 
	private ValnoZoTV_TVConfig parseResponse(Document root) {
		ValnoZoTV_TVConfig result = new ValnoZoTV_TVConfig();
		NodeList subNodeList = root.getChildNodes();
		
		try{
			if(!subNodeList.item(0).getNodeName().equals("Items")){
				result = null;
			}
			else{
				subNodeList = root.getElementsByTagName("Item");
				if(subNodeList != null)
				{
					for (int i = 0; i < subNodeList.getLength(); i++) {
						ValnoZoTV_TVConfigItem configItem = new ValnoZoTV_TVConfigItem();
						Node node = subNodeList.item(i);
						for (int j = 0; j < node.getChildNodes().getLength(); j++ ){
							Node subNode = node.getChildNodes().item(j);
							if(subNode.getNodeName().equals("Name")){
								configItem.name = XMLFeeder.getNodeValue(node.getChildNodes(), j);
							} 
							else if(subNode.getNodeName().equals("Thumb")){
								configItem.thumb = XMLFeeder.getNodeValue(node.getChildNodes(), j);
							}
							else if(subNode.getNodeName().equals("URL_RTSP")){
								configItem.url = XMLFeeder.getNodeValue(node.getChildNodes(), j);
							}
							else if(subNode.getNodeName().equals("URL_M3U8")){
								configItem.urlM3U8 = XMLFeeder.getNodeValue(node.getChildNodes(), j);
							}
						}
						// Entries are keyed by name, so a later Item with the same Name replaces
						// an earlier one. An Item without a Name child is stored under the null
						// key.
						result.put(configItem.name, configItem);
					}
				}
			}
		}
		catch(Exception ex){
			// Any exception, including an empty document where item(0) is null, is logged and
			// gives null.
			Log.e(WebCacheConstant.WEB_CACHE_MODULE_NAME , "parse xml erro: xml = " 
					+ (root==null?"":root.toString()));

			result = null;
		}
		
		return result;
	}
	
	@Override
	public void onSuccess(HttpQueueItem item) {
		Document root = (Document) item.result;
		// The item's tag must be an XMLFeederTag; a tag of any other type makes this cast throw
		// ClassCastException.
		XMLFeederTag xmlFeederTag = (XMLFeederTag)item.tag; 
		HttpFeederListener listener = xmlFeederTag.listener;
		
		/*Parse data from server response*/
		item.result = parseResponse(root);
		// Unwraps the tag so the receiving listener sees the inner tag stored in the XMLFeederTag
		// rather than the wrapper.
		item.tag = xmlFeederTag.tag;
		Assert.assertTrue(listener != null);
		// A null result and an empty map both go to onFailed.
		if (item.result == null){
			listener.onFailed(item);
		}
		else{
			ValnoZoTV_TVConfig result = (ValnoZoTV_TVConfig)item.result;
			if(result.size()>0){
				listener.onSuccess(item);
			}
			else{
				listener.onFailed(item);
			}
		}
	}

	@Override
	public void onFailed(HttpQueueItem item) {
		XMLFeederTag xmlFeederTag = (XMLFeederTag)item.tag; 
		HttpFeederListener listener = xmlFeederTag.listener;
		// Unlike onSuccess, a missing listener is skipped quietly here instead of failing an
		// assertion.
		if(listener != null)
			listener.onFailed(item);
	}
 
}
