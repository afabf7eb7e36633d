/*
 * HTTP gateway singleton that turns each content request into a GET on a fixed endpoint from
 * DataServiceConfigs.URL, sometimes with a stage parameter appended, and returns the raw
 * HttpResponse. One HttpRequest is created with the first instance and shared by every call. None
 * of these methods parse or cache; DataServiceManagerImpl does that.
 */
package com.sz.magazine.model.daos;

import android.content.Context;

import com.sz.magazine.model.network.HttpRequest;
import com.sz.magazine.model.network.HttpResponse;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;

public class DataService {
	private static DataService dataService;// 唯一实例
	private static HttpRequest httpRequest;
	private static HttpResponse httpResponse;
	private static Context mContext;

	protected DataService() {
		httpRequest = new HttpRequest();
		httpResponse = new HttpResponse();
	}
	
	/**
	 * Each call replaces the stored context, even when the instance already exists.
	 */
	public static DataService getInstance(Context context) {
		mContext = context;
		if (dataService == null) {
			dataService = new DataService();
		}
		return dataService;
	}

    public HttpResponse getRecommInfoResponse(Map params,String id) throws IOException
    {

        String url = DataServiceConfigs.URL.RecommInfoList;
        
        // An empty id sends the plain list URL; id "12" appends "&stage=12".
        if(!"".equals(id))
        	url = url+"&stage="+id;
        return httpRequest.sendGet(url, params);
    }

    public HttpResponse getInfoResponse(Map params,String strtype,String id) throws IOException
    {
    	String url = DataServiceConfigs.URL.RecommInfoList;
    	String stage = "";
    	System.out.println("id="+id);
    	if(!"".equals(id))
    		stage="&stage="+id;
        // Keys order1 to order5 are matched case-insensitively to InfoList1 to InfoList5 with the
        // stage suffix; any other key falls back to RecommInfoList and drops the stage.
        if(strtype.equalsIgnoreCase("order1")){
        	url = DataServiceConfigs.URL.InfoList1+stage;
        }
        else if(strtype.equalsIgnoreCase("order2")){
        	url = DataServiceConfigs.URL.InfoList2+stage;
        }
        else if(strtype.equalsIgnoreCase("order3")){
        	url = DataServiceConfigs.URL.InfoList3+stage;
        }
        else if(strtype.equalsIgnoreCase("order4")){
        	url = DataServiceConfigs.URL.InfoList4+stage;
        }
        else if(strtype.equalsIgnoreCase("order5")){
        	url = DataServiceConfigs.URL.InfoList5+stage;
        }       
        return httpRequest.sendGet(url, params);
    }

    /**
     * Takes no stage or id; params goes straight to sendGet, and each call from
     * DataServiceManagerImpl passes null.
     */
    public HttpResponse getMoreInfoResponse(Map params) throws IOException
    {
    	String url = DataServiceConfigs.URL.MoreInfoList;
        return httpRequest.sendGet(url, params);
    }
    
    public HttpResponse getAboutInfoResponse(Map params) throws IOException, JSONException
    {
    	String url = DataServiceConfigs.URL.AboutInfo;
        return httpRequest.sendGet(url, params);
    }
    

    public HttpResponse getLoadImageInfoResponse(Map params) throws IOException, JSONException{
    	String url = DataServiceConfigs.URL.ImageInfo;
        return httpRequest.sendGet(url, params);
    }
    
    public HttpResponse getPopMessageInfoResponse(Map params) throws IOException, JSONException{
    	String url = DataServiceConfigs.URL.PopMessage;
        return httpRequest.sendGet(url, params);
    }
    
}
