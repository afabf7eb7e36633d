package com.sz.magazine.model.daos;

import com.sz.magazine.model.beans.ListInfo;
import com.sz.magazine.model.beans.PopMessageInfo;
import com.sz.magazine.model.beans.RecommInfo;
import com.sz.magazine.model.network.HttpResponse;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * Data access for the UI. The list and info methods fall back to saved responses when the network
 * fails.
 */
public interface IDataServiceManager {
	/**
	 * 获取推荐内容列表
	 * @param id 
	 * @return ArrayList<RecommInfo>
	 */
	public ArrayList<RecommInfo> getRecommInfoList(String id) throws JSONException;

	/**
	 * 获取智能生活，智能美食等多级列表
	 * @param id
	 * @return ArrayList<RecommInfo>
	 * @throws JSONException 
	 */
	public ArrayList<RecommInfo> getInfoList(String order,String id) throws IOException, JSONException;

	/**
	 * 获取更多内容列表
	 * @return ArrayList<ListInfo>
	 * @throws JSONException 
	 */
	public ArrayList<ListInfo> getMoreInfoList() throws IOException, JSONException;
	
	/**
	 * 获取推荐内容数据
	 * @param id 
	 * @return HttpResponse
	 */
	public HttpResponse getRecommData(String id) throws IOException, JSONException;

	/**
	 * 获取多级列表数据
	 * @param id 
	 * @return HttpResponse
	 */
	public HttpResponse getInfoData(String order,String id) throws IOException, JSONException;
	
	/**
	 * 得到关于信息
	 */
	public String getAboutInfo() throws JSONException;
	
	/**
	 * 得到loading图片地址
	 */
	public String getLoadImageInfo() throws JSONException;
	
	/**
	 * 得到推送消息
	 */
	public PopMessageInfo getPopMessageInfo() throws IOException, JSONException;

}
