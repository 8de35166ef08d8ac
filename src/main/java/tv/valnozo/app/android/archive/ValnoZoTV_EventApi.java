/*
 * Fetches one page of the event archive as XML and turns it into a ValnoZoTV_ArchiveList.
 * getInstance hands out one shared instance that keeps the first Context it got and the listener
 * from the most recent getArchiveList call. The XML feeder reports back to this object, which
 * parses the document and passes the result to that listener, treating an unparsable or empty page
 * as a failure. Each Item's Name, Thumb, URL_RTSP and URL_M3U8 children fill the item's fields.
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

public class ValnoZoTV_EventApi implements HttpFeederListener{
	private static ValnoZoTV_EventApi eventApi;
	private Context mContext;

	private HttpFeederListener mListener;	

	public static ValnoZoTV_EventApi getInstance( Context _context ) {
        // Created once; later calls ignore their context and keep the first one.
        if( eventApi == null ) eventApi = new ValnoZoTV_EventApi( _context );
        return eventApi;
    }

    public ValnoZoTV_EventApi( Context _context ) {
    	mContext = _context;
    }

    void setListener( HttpFeederListener _listener ) {
    	mListener = _listener;
    }

    public ValnoZoTV_ArchiveList getArchiveList(HttpFeederListener _listener, int _pageNo) {
    	Assert.assertTrue( _pageNo >= 0 );

    	// Replaces the listener of any earlier request, so a reply to that earlier request is
    	// delivered to this caller.
    	setListener( _listener );
    	ValnoZoTV_ArchiveList result = null;        

    	try {
            // The page number is formatted into the event URL template; the list is returned
            // directly only when the feeder hands back a document right away, and any exception
            // gives null.
            String surl = String.format(ValnoZoTVConstant.KHMER_LIVE_TV_EVENT_URL, _pageNo );
            URL u = new URL(surl);

            Document doc = XMLFeeder.FEEDER.getResponseForGetMethod(mContext, u, this, _pageNo, false);
            if (doc != null) {
            	result = parseResponse( doc );
            }            		    
    	} catch( Exception e ) {}
    	
    	return result;
    }
    
    private ValnoZoTV_ArchiveList parseResponse(Document doc) {
        ValnoZoTV_ArchiveList result = new ValnoZoTV_ArchiveList();

    	NodeList subNodeList;
    	subNodeList = doc.getChildNodes();
    	
    	try {
        	// The document's first child must be named Items; otherwise the result is null, which
        	// onSuccess reports as a failure.
        	if (!subNodeList.item(0).getNodeName().equals("Items")) {
        		result = null;        		
        	}
        	else{
        		
	    		subNodeList = doc.getElementsByTagName("Item");	    		
	    		if (subNodeList != null){
	        		for (int i=0;i<subNodeList.getLength();i++){
	        			ValnoZoTV_ArchiveListItem archiveItem = new ValnoZoTV_ArchiveListItem();
	
	        			Node node = subNodeList.item(i);
	        			for (int j=0;j<node.getChildNodes().getLength();j++){
	        				Node subNode  = node.getChildNodes().item(j);
	        				
	        				archiveItem.index = i;
	        				
	        				if (subNode.getNodeName().equals("Name")){
	        					String name = XMLFeeder.getNodeValue(node.getChildNodes(), j);
	        					String token =  " : ";
	        					// Name holds the date and the description split by " : ", e.g.
	        					// "Mon : Concert" gives date "Mon" and description "Concert";
	        					// without the separator, substring throws and the whole page
	        					// parses to null.
	        					int pos = name.indexOf(token);
	        					archiveItem.date = name.substring(0,pos);
	        					archiveItem.description = name.substring(token.length()+pos);
	        				}
	        				else if (subNode.getNodeName().equals("Thumb")) {
	        					archiveItem.thumb = XMLFeeder.getNodeValue(node.getChildNodes(), j);
	        				}
	        				else if (subNode.getNodeName().equals("URL_RTSP")){
	        					archiveItem.url = XMLFeeder.getNodeValue(node.getChildNodes(), j);
	        				}
	        				else if (subNode.getNodeName().equals("URL_M3U8")){
	        					archiveItem.urlM3U8 = XMLFeeder.getNodeValue(node.getChildNodes(), j);
	        				}
	        			}
	        			result.add(archiveItem);
	        		}
	    		}
        	}
    	} catch( Exception e ) {
    		Log.e( WebCacheConstant.WEB_CACHE_MODULE_NAME, "parse xml erro: xml = "+doc);
    		result = null;
    	}

    	return result;
	}   
    
	@Override
	public void onSuccess(HttpQueueItem item) {
		Document doc = (Document)item.result;

		item.result = parseResponse( doc );

		Assert.assertTrue( mListener != null );
		
        // A null parse and a page with no items both go to onFailed, so the listener's onSuccess
        // only sees at least one item.
        if (item.result == null) {
        	mListener.onFailed(item);
        }
        else {
        	ValnoZoTV_ArchiveList result = (ValnoZoTV_ArchiveList)item.result;
        
        	if (result.size()>0) 
        		mListener.onSuccess(item);
        	else
        		mListener.onFailed(item);
        }
        
	}

	@Override
	public void onFailed(HttpQueueItem item) {
		mListener.onFailed(item);
	}
	
}
