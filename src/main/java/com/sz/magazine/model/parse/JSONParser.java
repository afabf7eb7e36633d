/*
 * Turns the text body of an HttpResponse into bean objects or strings using org.json. Every public
 * method follows the same path: read the content, return an empty result if it is null or empty,
 * otherwise build a JSONObject through getJSONObject, take one named array from it and copy
 * selected keys from each element. Key names come from JSONKeys. A body that lacks the expected
 * array makes org.json throw JSONException to the caller. The instance keeps no state between
 * calls.
 */
package com.sz.magazine.model.parse;

import android.text.TextUtils;

import com.sz.magazine.model.beans.ListInfo;
import com.sz.magazine.model.beans.PopMessageInfo;
import com.sz.magazine.model.beans.RecommInfo;
import com.sz.magazine.model.network.HttpResponse;
import com.sz.magazine.model.parse.JSONKeys.RecommInfoKeys;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONParser {

	/************************************ 单例 ********************************/
	private static JSONParser jsonChanger;

	/**
	 * Protected, so code outside this package and its subclasses gets the instance through
	 * getInstance.
	 */
	protected JSONParser() {
	};

	public static JSONParser getInstance() {
		if (jsonChanger == null) {
			jsonChanger = new JSONParser();
		}
		return jsonChanger;
	}
	
	  /**
	   * Never returns null: null, empty or unparsable text yields an empty JSONObject, and a parse
	   * error is only printed. The raw text is printed first, so each response body goes to
	   * standard output.
	   */
	  private static JSONObject getJSONObject(String json) {
		  System.out.println("JSON===>" + json);
	        JSONObject jsonObject;
	        if (!TextUtils.isEmpty(json)) {
	            try {
	            	System.out.println("===>jsonObject");
	                jsonObject = new JSONObject(json);
	            } catch (JSONException e) {
	                e.printStackTrace();
	                jsonObject = new JSONObject();
	            }
	        } else {
	        	System.out.println("===>newjsonObject");
	            jsonObject = new JSONObject();
	        }
	        return jsonObject;
	    }
	  /**
	   * Returns an empty JSONArray instead of throwing when the object is null, the key is null or
	   * empty, the key is absent, or its value is not an array.
	   */
	  private static JSONArray getJSONArray(JSONObject jsonObject, String key) {
		  JSONArray jsonArray;
	        if (jsonObject == null) {
	        	System.out.println("===>jsonObject == null");
	        	jsonArray = new JSONArray();
	            return jsonArray;
	        } else if (key == null || key.length() == 0) {
	        	System.out.println("===>key == null");
	        	jsonArray = new JSONArray();
	            return jsonArray;
	        } else if (jsonObject.has(key)) {
	        	System.out.println(key + "===>yes");
	            try {
					jsonArray = jsonObject.getJSONArray(key);
				} catch (JSONException e) {
					e.printStackTrace();
					jsonArray = new JSONArray();
				}
	            return jsonArray;
	        } else {
	        	System.out.println(key + "===>no");
	        	jsonArray = new JSONArray();
	            return jsonArray;
	        }
	    }
	  
	  /**
	   * Builds one RecommInfo per element of the "homepage" array. An unparsable body becomes an
	   * empty object, so getJSONArray throws JSONException because the key is missing.
	   */
	  public ArrayList<RecommInfo> json2RecommInfoList(HttpResponse response) throws JSONException {
			ArrayList<RecommInfo> retList = new ArrayList<RecommInfo>();
			// jsonArray may be empty.
			JSONArray jsonArray;
			JSONObject jsonObject;

			String JSONResponse = response.getContent();
			if (!TextUtils.isEmpty(JSONResponse)) {
				
	        	JSONObject mJsonObject;
	        	mJsonObject= getJSONObject(JSONResponse);
				

				jsonArray = mJsonObject.getJSONArray(RecommInfoKeys.order);
				int arrayLen;
				if (jsonArray == null) {
					arrayLen = 0;
				} else {
					arrayLen = jsonArray.length();
				}

				// Each element must be an object; otherwise getJSONObject throws and no list is
				// returned.
				for (int i = 0; i < arrayLen; i++) {
					RecommInfo mObj = new RecommInfo();
					jsonObject = jsonArray.getJSONObject(i);

					// id is required, and an element without it is skipped. The fields below are
					// optional and keep RecommInfo's defaults when they are absent.
					if (jsonObject.has(RecommInfoKeys.id)) {
						mObj.id = jsonObject.getString(RecommInfoKeys.id);
						System.out.println("id=" + mObj.id);
					} else {
						continue;
					}
					if (jsonObject.has(RecommInfoKeys.title)) {
						mObj.title = jsonObject.getString(RecommInfoKeys.title);
						System.out.println(mObj.title);
					}
					if (jsonObject.has(RecommInfoKeys.small_pic)) {
						mObj.small_pic = jsonObject.getString(RecommInfoKeys.small_pic);
					}
					if (jsonObject.has(RecommInfoKeys.created)) {
						mObj.created = jsonObject.getString(RecommInfoKeys.created);
					}
					if (jsonObject.has(RecommInfoKeys.stage)) {
						mObj.stage = jsonObject.getString(RecommInfoKeys.stage);
					}
					if (jsonObject.has(RecommInfoKeys.href_url)) {
						mObj.href_url = jsonObject.getString(RecommInfoKeys.href_url);
					}
					
					// The count is reset first, so an element without "count" reads no pictures.
					// The value is read as a string, and non-numeric text makes Integer.parseInt
					// throw NumberFormatException.
					mObj.cnt = 0;
					if (jsonObject.has(RecommInfoKeys.cnt)) {
						mObj.cnt = Integer.parseInt(jsonObject.getString(RecommInfoKeys.cnt));
					}
					// Limits the count to the shorter of the two arrays so the loop stays in
					// bounds. For example, with both arrays of length 3 a count of 5 becomes 3,
					// and a negative count runs no iterations.
					mObj.cnt = Math.min(mObj.cnt, Math.min(mObj.big_pic.length, mObj.content.length));
					for(int n=0;n<mObj.cnt;n++){
						// Numbering starts at 1, so n = 0 reads "big_pic1" and "content1". A
						// missing numbered key leaves that slot unchanged.
						if (jsonObject.has(RecommInfoKeys.big_pic+(n+1))) {
							mObj.big_pic[n] = jsonObject.getString(RecommInfoKeys.big_pic+(n+1));
							System.out.println(mObj.big_pic[n]);
						}
						if (jsonObject.has(RecommInfoKeys.content+(n+1))) {
							mObj.content[n] = jsonObject.getString(RecommInfoKeys.content+(n+1));
							System.out.println(mObj.content[n]);
						}
					}
					retList.add(mObj);
				}
			}

			return retList;
		}
	  /**
	   * Handles elements the same way as json2RecommInfoList, but strtype picks the array.
	   * "order1" to "order4", matched ignoring case, select livepage, housepage, carpage and
	   * tastepage, and any other value falls to placepage. A null strtype throws
	   * NullPointerException once the body is non-empty.
	   */
	  public ArrayList<RecommInfo> json2InfoList(HttpResponse response, String strtype) throws JSONException {
			
			ArrayList<RecommInfo> retList = new ArrayList<RecommInfo>();
			// jsonArray may be empty.
			JSONArray jsonArray;
			JSONObject jsonObject;

			String JSONResponse = response.getContent();
			if (!TextUtils.isEmpty(JSONResponse)) {
				
	        	JSONObject mJsonObject;
	        	mJsonObject= getJSONObject(JSONResponse);
	        	if(strtype.equalsIgnoreCase("order1")){
	        		jsonArray = mJsonObject.getJSONArray(RecommInfoKeys.order1);
	        	}
	        	else if(strtype.equalsIgnoreCase("order2")){
	        		jsonArray = mJsonObject.getJSONArray(RecommInfoKeys.order2);	        		
	        	}
	        	else if(strtype.equalsIgnoreCase("order3")){
	        		jsonArray = mJsonObject.getJSONArray(RecommInfoKeys.order3);	        		
	        	}
	        	else if(strtype.equalsIgnoreCase("order4")){
	        		jsonArray = mJsonObject.getJSONArray(RecommInfoKeys.order4);	        		
	        	}
	        	else{
	        		jsonArray = mJsonObject.getJSONArray(RecommInfoKeys.order5);	        		
	        	}

				int arrayLen;
				if (jsonArray == null) {
					arrayLen = 0;
				} else {
					arrayLen = jsonArray.length();
				}

				for (int i = 0; i < arrayLen; i++) {
					RecommInfo mObj = new RecommInfo();
					jsonObject = jsonArray.getJSONObject(i);

					if (jsonObject.has(RecommInfoKeys.id)) {
						mObj.id = jsonObject.getString(RecommInfoKeys.id);
						System.out.println("id=" + mObj.id);
					} else {
						continue;
					}
					if (jsonObject.has(RecommInfoKeys.title)) {
						mObj.title = jsonObject.getString(RecommInfoKeys.title);
						System.out.println(mObj.title);
					}
					if (jsonObject.has(RecommInfoKeys.small_pic)) {
						mObj.small_pic = jsonObject.getString(RecommInfoKeys.small_pic);
					}
					if (jsonObject.has(RecommInfoKeys.created)) {
						mObj.created = jsonObject.getString(RecommInfoKeys.created);
					}
					if (jsonObject.has(RecommInfoKeys.stage)) {
						mObj.stage = jsonObject.getString(RecommInfoKeys.stage);
					}
					if (jsonObject.has(RecommInfoKeys.href_url)) {
						mObj.href_url = jsonObject.getString(RecommInfoKeys.href_url);
					}
					
					mObj.cnt = 0;
					if (jsonObject.has(RecommInfoKeys.cnt)) {
						mObj.cnt = Integer.parseInt(jsonObject.getString(RecommInfoKeys.cnt));
					}
					mObj.cnt = Math.min(mObj.cnt, Math.min(mObj.big_pic.length, mObj.content.length));
					for(int n=0;n<mObj.cnt;n++){
						if (jsonObject.has(RecommInfoKeys.big_pic+(n+1))) {
							mObj.big_pic[n] = jsonObject.getString(RecommInfoKeys.big_pic+(n+1));
							System.out.println(mObj.big_pic[n]);
						}
						if (jsonObject.has(RecommInfoKeys.content+(n+1))) {
							mObj.content[n] = jsonObject.getString(RecommInfoKeys.content+(n+1));
							System.out.println(mObj.content[n]);
						}
					}
					retList.add(mObj);
				}
			}

			return retList;
		}

	 /**
	  * Maps the "stageitem" array to ListInfo beans, copying only id, title, logourl and created.
	  * Elements without id are left out, so the list can be shorter than the array.
	  */
	 public ArrayList<ListInfo> json2MoreInfoList(HttpResponse response) throws JSONException {
			ArrayList<ListInfo> retList = new ArrayList<ListInfo>();
			// jsonArray may be empty.
			JSONArray jsonArray;
			JSONObject jsonObject;

			String JSONResponse = response.getContent();
			if (!TextUtils.isEmpty(JSONResponse)) {
				
	        	JSONObject mJsonObject;
	        	mJsonObject= getJSONObject(JSONResponse);
	        	jsonArray = mJsonObject.getJSONArray(RecommInfoKeys.stageitem);

				int arrayLen;
				if (jsonArray == null) {
					arrayLen = 0;
				} else {
					arrayLen = jsonArray.length();
				}

				for (int i = 0; i < arrayLen; i++) {
					ListInfo mObj = new ListInfo();
					jsonObject = jsonArray.getJSONObject(i);

					if (jsonObject.has(RecommInfoKeys.id)) {
						mObj.id = jsonObject.getString(RecommInfoKeys.id);
						System.out.println("id=" + mObj.id);
					} else {
						continue;
					}
					if (jsonObject.has(RecommInfoKeys.title)) {
						mObj.title = jsonObject.getString(RecommInfoKeys.title);
						System.out.println(mObj.title);
					}
					if (jsonObject.has(RecommInfoKeys.logourl)) {
						mObj.logourl = jsonObject.getString(RecommInfoKeys.logourl);
					}
					if (jsonObject.has(RecommInfoKeys.created)) {
						mObj.created = jsonObject.getString(RecommInfoKeys.created);
					}
					retList.add(mObj);
				}
			}

			return retList;
		}
	 /**
	  * Returns the "a_content" string from the "aboutinfo" array, or an empty string when the body
	  * is empty or no element has that key.
	  */
	 public String json2AboutInfo(HttpResponse response) throws JSONException {
			JSONArray jsonArray;
			JSONObject jsonObject;
			String retStr = "";

			String JSONResponse = response.getContent();
			if (!TextUtils.isEmpty(JSONResponse)) {
				
	        	JSONObject mJsonObject;
	        	mJsonObject= getJSONObject(JSONResponse);
	        	jsonArray = mJsonObject.getJSONArray(RecommInfoKeys.aboutinfo);

				int arrayLen;
				if (jsonArray == null) {
					arrayLen = 0;
				} else {
					arrayLen = jsonArray.length();
				}

				// the last entry carrying the key wins
				for (int i = 0; i < arrayLen; i++) {

					jsonObject = jsonArray.getJSONObject(i);

					if (jsonObject.has(RecommInfoKeys.aboutcontent)) {
						retStr = jsonObject.getString(RecommInfoKeys.aboutcontent);
					} else {
						continue;
					}
	 			}
			}

			return retStr;
		}
	 /**
	  * The array key and the key inside its elements are the same string, so the expected body has
	  * the shape {"loginlogo":[{"loginlogo":"..."}]}. Returns an empty string when nothing
	  * matches.
	  */
	 public String json2LoadImageInfo(HttpResponse response) throws JSONException {
			JSONArray jsonArray;
			JSONObject jsonObject;
			String retStr = "";

			String JSONResponse = response.getContent();
			if (!TextUtils.isEmpty(JSONResponse)) {
				
	        	JSONObject mJsonObject;
	        	mJsonObject= getJSONObject(JSONResponse);
	        	jsonArray = mJsonObject.getJSONArray(RecommInfoKeys.loadimageinfo);

				int arrayLen;
				if (jsonArray == null) {
					arrayLen = 0;
				} else {
					arrayLen = jsonArray.length();
				}

				// the last entry carrying the key wins
				for (int i = 0; i < arrayLen; i++) {

					jsonObject = jsonArray.getJSONObject(i);

					if (jsonObject.has(RecommInfoKeys.loadimageurl)) {
						retStr = jsonObject.getString(RecommInfoKeys.loadimageurl);
					} else {
						continue;
					}
	 			}
			}

			return retStr;
		}
	 
	/**
	 * Merges every "messageinfo" element into one PopMessageInfo: a key that is present overwrites
	 * its field, and absent keys keep earlier values. For [{m_title:A, m_city:X}, {m_title:B}] the
	 * result has title B and city X.
	 */
	public PopMessageInfo json2PopMessageInfo(HttpResponse response) throws JSONException {
		JSONArray jsonArray;
		JSONObject jsonObject;
		PopMessageInfo pmi = new PopMessageInfo();

		String JSONResponse = response.getContent();
		if (!TextUtils.isEmpty(JSONResponse)) {
	        JSONObject mJsonObject;
	        mJsonObject= getJSONObject(JSONResponse);
	        jsonArray = mJsonObject.getJSONArray(JSONKeys.PopMessageInfoKeys.messageinfo);
			int arrayLen;
			if (jsonArray == null) {
				arrayLen = 0;
			} else {
				arrayLen = jsonArray.length();
			}
				for (int i = 0; i < arrayLen; i++) {
					jsonObject = jsonArray.getJSONObject(i);
					
					if (jsonObject.has(JSONKeys.PopMessageInfoKeys.city)) {
						pmi.city = jsonObject.getString(JSONKeys.PopMessageInfoKeys.city);
					}
					
					if (jsonObject.has(JSONKeys.PopMessageInfoKeys.content)) {
						pmi.content = jsonObject.getString(JSONKeys.PopMessageInfoKeys.content);
					}
					
					// Here the JSON keys and bean fields differ: m_created fills time, and
					// message_img fills imgsrc.
					if (jsonObject.has(JSONKeys.PopMessageInfoKeys.created)) {
						pmi.time = jsonObject.getString(JSONKeys.PopMessageInfoKeys.created);
					}
					
					if (jsonObject.has(JSONKeys.PopMessageInfoKeys.message_img)) {
						pmi.imgsrc = jsonObject.getString(JSONKeys.PopMessageInfoKeys.message_img);
					}
					
					if (jsonObject.has(JSONKeys.PopMessageInfoKeys.stage)) {
						pmi.stage = jsonObject.getString(JSONKeys.PopMessageInfoKeys.stage);
					}
					
					if (jsonObject.has(JSONKeys.PopMessageInfoKeys.title)) {
						pmi.title = jsonObject.getString(JSONKeys.PopMessageInfoKeys.title);
					}
					
					if (jsonObject.has(JSONKeys.PopMessageInfoKeys.category)) {
						pmi.category = jsonObject.getString(JSONKeys.PopMessageInfoKeys.category);
					}
				}				
		}

		return pmi;
	}
	
	/**
	 * Checks only that the trimmed text starts with "{" and ends with "}", without parsing it. "
	 * {x}  " passes, while "[1]" and null do not.
	 */
	private static boolean isJSONFormat(String string) {
		if (string == null) {
			return false;
		} else {
			return string.trim().startsWith("{") && string.trim().endsWith("}");
		}
	}

}
