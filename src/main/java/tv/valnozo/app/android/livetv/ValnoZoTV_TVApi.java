/*
 * Requests the channel XML from a fixed URL through the shared XML feeder and turns it into a list
 * of channel items. One instance, made on the first getInstance call, keeps the context and the
 * current listener. When a listener is given, getTVList passes this object as the feeder callback,
 * so onSuccess parses the Document and forwards the outcome. A Document returned to getTVList
 * directly is parsed there.
 */
package tv.valnozo.app.android.livetv;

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

/**
 * Fetches the live TV channel list as XML and parses it into a ValnoZoTV_TVList. It also acts as
 * the feeder callback and forwards results to the listener set by the most recent getTVList call.
 */
public class ValnoZoTV_TVApi implements HttpFeederListener{

	private static ValnoZoTV_TVApi tvApi;
	private Context mContext;
	 
	 
	/**
	 * Later calls return the first instance and ignore their context argument.
	 */
	public static ValnoZoTV_TVApi getInstance(Context context)
	{
		if (tvApi == null)
			tvApi = new ValnoZoTV_TVApi(context);
		return tvApi;
	}
	private ValnoZoTV_TVApi(Context context) {
		mContext = context;
	}
	
	private HttpFeederListener mListener;
	
	void setListener(HttpFeederListener listener){
		mListener = listener;
	}
	
	
	/**
	 * Returns null when no Document comes back directly, when parsing fails, or when any exception
	 * is thrown, since the catch block swallows errors.
	 */
	public ValnoZoTV_TVList getTVList(HttpFeederListener listener){
		
		setListener(listener);
		
		ValnoZoTV_TVList result = null;
		try {
			URL url = new URL(ValnoZoTVConstant.KHMER_LIVE_TV_LIVE_TV_URL);
			Document root = XMLFeeder.FEEDER.getResponseForGetMethod(mContext, url, listener == null ? null : this, null, false);
			
			if(root != null){
				result = parseResponse(root);
			}
		} catch (Exception ex) {}
		
		return result;
	} 
	/**
	 * Gives null unless the document's first child is named Items. Each Item element then becomes
	 * one entry whose Name, Thumb, URL_RTSP and URL_M3U8 children fill its fields; other children
	 * are ignored and absent ones stay null. Two Item elements that each hold a Name yield entries
	 * with index 0 and 1.
	 */
	private ValnoZoTV_TVList parseResponse(Document root) {
		ValnoZoTV_TVList result = new ValnoZoTV_TVList();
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
						ValnoZoTV_TVListItem tvItem = new ValnoZoTV_TVListItem();
						Node node = subNodeList.item(i);
							
						for (int j = 0; j < node.getChildNodes().getLength(); j++ ){
							Node subNode = node.getChildNodes().item(j);
							 
							tvItem.index = i; 
							if(subNode.getNodeName().equals("Name")){
								tvItem.name = XMLFeeder.getNodeValue(node.getChildNodes(), j);
							} 
							else if(subNode.getNodeName().equals("Thumb")){
								tvItem.thumb = XMLFeeder.getNodeValue(node.getChildNodes(), j);
							}
							else if(subNode.getNodeName().equals("URL_RTSP")){
								tvItem.url = XMLFeeder.getNodeValue(node.getChildNodes(), j);
							}
							else if(subNode.getNodeName().equals("URL_M3U8")){
								tvItem.urlM3U8 = XMLFeeder.getNodeValue(node.getChildNodes(), j);
							}
						}
						result.add(tvItem);
					}
				}
			}
		}
		catch(Exception ex){
			// An empty document makes item(0) null, so the name check throws and parsing ends here
			// with null.
			Log.e(WebCacheConstant.WEB_CACHE_MODULE_NAME , "parse xml erro: xml = " 
					+ (root==null?"":root.toString()));

			result = null;
		}
		
		return result;
	}
	
	@Override
	public void onSuccess(HttpQueueItem item) {
		Document root = (Document) item.result;
		
		/*Parse data from server response*/
		item.result = parseResponse(root);

		Assert.assertTrue(mListener!= null);
		// A null result and an empty list both reach the listener as a failure.
		if (item.result == null){
			mListener.onFailed(item);
		}
		else{
			ValnoZoTV_TVList result = (ValnoZoTV_TVList)item.result;
			if(result.size()>0){
				mListener.onSuccess(item);
			}
			else{
				mListener.onFailed(item);
			}
		}
	}

	@Override
	public void onFailed(HttpQueueItem item) {
		mListener.onFailed(item);
	}
 
}
