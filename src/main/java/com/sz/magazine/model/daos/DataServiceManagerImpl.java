/*
 * Data-access singleton that fetches content through DataService, keeps copies of the raw
 * responses on disk, and hands the text to JSONParser to build beans. It uses two stores. The
 * files directory holds copies written by getRecommData, getInfoData and the about, more and
 * loading-image getters. The cache directory holds the list getters' own network results. The list
 * getters prefer a files-directory copy over the network and fall back to the cache-directory copy
 * when the request throws IOException. getPopMessageInfo keeps no copy at all.
 */
package com.sz.magazine.model.daos;

import android.content.Context;

import com.sz.magazine.model.beans.ListInfo;
import com.sz.magazine.model.beans.PopMessageInfo;
import com.sz.magazine.model.beans.RecommInfo;
import com.sz.magazine.model.network.HttpResponse;
import com.sz.magazine.model.parse.JSONParser;
import com.sz.magazine.util.FileDirUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

public class DataServiceManagerImpl implements IDataServiceManager {
	private static final String TAG = "DataServiceManagerImpl";
	DataService dataService;
	private final int DEFAULT_MAX_RECOD = 10;
	private static DataServiceManagerImpl dataServiceManagerImpl;
	private static Context mContext;

	/**
	 * Reads the static context, so it must run after getInstance has stored one.
	 */
	protected DataServiceManagerImpl() {
		dataService = DataService.getInstance(mContext);
	}

	/**
	 * Each call overwrites the stored context, but only the first creates the instance and its
	 * DataService.
	 */
	public static DataServiceManagerImpl getInstance(Context context) {
		mContext = context;
		if (dataServiceManagerImpl == null) {
			dataServiceManagerImpl = new DataServiceManagerImpl();
		}
		return dataServiceManagerImpl;
	}

	@Override
	public ArrayList<RecommInfo> getRecommInfoList(String id)
			throws JSONException {
		HttpResponse tempHttpResponse = new HttpResponse();
		// An empty id is stored as "0", so the default list is saved as "0.xml".
		if ("".equals(id)) id = "0";
		String fileName = mContext.getFilesDir() + "/" + id + ".xml";
		String fname = mContext.getCacheDir() + "/" + id + ".xml";
		File f = new File(fileName);
		File f2 = new File(fname);
		// A files-directory copy, written by getRecommData, wins over the network; once it exists,
		// this method no longer fetches.
		if (f.exists()){
			String tempContent = FileDirUtil
					.readFromFile(fileName);
			tempHttpResponse.setContent(tempContent);		
		}else{
			try {
				String s = "";
				if(id!="0")s=id;
				tempHttpResponse = dataService.getRecommInfoResponse(null,s);
				FileDirUtil.saveToFile(fname,
						tempHttpResponse.getContent());
			} catch (IOException e) {
				// When the request fails and no cache copy exists, the empty HttpResponse created
				// above reaches the parser.
				if (f2.exists()){
					String tempContent = FileDirUtil
							.readFromFile(fname);
					tempHttpResponse.setContent(tempContent);
				}
				e.printStackTrace();
			}
		}
		JSONParser mJSONParser = JSONParser.getInstance();
		return mJSONParser.json2RecommInfoList(tempHttpResponse);
	}

	@Override
	public ArrayList<RecommInfo> getInfoList(String order,String id)
			throws JSONException{
		HttpResponse tempHttpResponse = new HttpResponse();
		if ("".equals(id)) id = "0";
		// For id "" and order "order2", the name in both directories becomes "0_order2.xml".
		String fileName = mContext.getFilesDir() + "/" + id + "_"+order+".xml";
		String fname = mContext.getCacheDir() + "/" + id + "_"+order+".xml";
		File f = new File(fileName);
		File f2 = new File(fname);
		if (f.exists()){
			String tempContent = FileDirUtil
					.readFromFile(fileName);
			tempHttpResponse.setContent(tempContent);		
		}else{
		try {
			String s = "";
			if(id!="0")s=id;
			tempHttpResponse = dataService.getInfoResponse(null,order,s);
			FileDirUtil.saveToFile(fname,tempHttpResponse.getContent());}
			catch (IOException e) {
				if (f2.exists()){
					String tempContent = FileDirUtil
							.readFromFile(fname);
					tempHttpResponse.setContent(tempContent);
				}
			e.printStackTrace();
			}
		}
		JSONParser mJSONParser = JSONParser.getInstance();
		return mJSONParser.json2InfoList(tempHttpResponse,order);
	}
	
	@Override
	public ArrayList<ListInfo> getMoreInfoList()
			throws JSONException {
		// Network first; on IOException the last saved more.xml is used, and with no saved file
		// the parser receives null.
		HttpResponse tempHttpResponse = null;
		try {
			tempHttpResponse = dataService.getMoreInfoResponse(null);
			FileDirUtil.saveToFile(mContext.getFilesDir() + "/more.xml",tempHttpResponse.getContent());
		} catch (IOException e) {
			String fileName = mContext.getFilesDir() + "/more.xml";
			File f = new File(fileName);
			if (f.exists()){
				String tempContent = FileDirUtil
						.readFromFile(fileName);
				tempHttpResponse = new HttpResponse();
				tempHttpResponse.setContent(tempContent);
			}
			e.printStackTrace();
			}
		JSONParser mJSONParser = JSONParser.getInstance();
		return mJSONParser.json2MoreInfoList(tempHttpResponse);
	}
	
	@Override
	public HttpResponse getRecommData(String id) 
			throws IOException, JSONException {
		// The id goes to the request unchanged; the saved copy is what getRecommInfoList later
		// reads in preference to the network.
		HttpResponse	tempHttpResponse = dataService.getRecommInfoResponse(null,id);
		String s = id;
		if(id == "")s="0";
		FileDirUtil.saveToFile(mContext.getFilesDir() + "/"+s+".xml",tempHttpResponse.getContent());
		return tempHttpResponse;
	}
	
	@Override
	public HttpResponse getInfoData(String order,String id) 
			throws IOException, JSONException {
		// Writes the files-directory copy that getInfoList reads first; an IOException from the
		// request propagates and nothing is saved.
		HttpResponse	tempHttpResponse = dataService.getInfoResponse(null,order,id);
		String s = id;
		if(id == "")s="0";
		FileDirUtil.saveToFile(mContext.getFilesDir() + "/"+s+"_"+order+".xml",tempHttpResponse.getContent());
		return tempHttpResponse;
	}
	
	@Override
	public String getAboutInfo()
			throws JSONException {
		HttpResponse tempHttpResponse = null;
		try {
			 tempHttpResponse = dataService.getAboutInfoResponse(null);
			FileDirUtil.saveToFile(mContext.getFilesDir() + "/about.xml",tempHttpResponse.getContent());
		} catch (IOException e) {
			String fileName = mContext.getFilesDir() + "/about.xml";
			File f = new File(fileName);
			if (f.exists()){
				String tempContent = FileDirUtil
						.readFromFile(fileName);
				tempHttpResponse = new HttpResponse();
				tempHttpResponse.setContent(tempContent);
			}
			e.printStackTrace();
			}
		JSONParser mJSONParser = JSONParser.getInstance();
		return mJSONParser.json2AboutInfo(tempHttpResponse);
	}
	
	@Override
	public String getLoadImageInfo()
			throws JSONException {
		HttpResponse tempHttpResponse = null;
		try{
			tempHttpResponse = dataService.getLoadImageInfoResponse(null);
			FileDirUtil.saveToFile(mContext.getFilesDir() + "/loadimage.xml",tempHttpResponse.getContent());
			
		}catch(IOException e){
			String fileName = mContext.getFilesDir() + "/loadimage.xml";
			File f = new File(fileName);
			if (f.exists()){
				String tempContent = FileDirUtil
						.readFromFile(fileName);
				tempHttpResponse = new HttpResponse();
				tempHttpResponse.setContent(tempContent);
			}
			e.printStackTrace();
		}
		JSONParser mJSONParser = JSONParser.getInstance();
		// The returned string is a server-relative path, which loadingActivity joins to HostName.
		return mJSONParser.json2LoadImageInfo(tempHttpResponse);
	}
	
	@Override
	public PopMessageInfo getPopMessageInfo()
			throws IOException, JSONException {
		// No disk copy is kept, so an IOException here goes straight to the caller.
		HttpResponse tempHttpResponse = null;
		tempHttpResponse = dataService.getPopMessageInfoResponse(null);
		JSONParser mJSONParser = JSONParser.getInstance();
		return mJSONParser.json2PopMessageInfo(tempHttpResponse);
	}
	
}
