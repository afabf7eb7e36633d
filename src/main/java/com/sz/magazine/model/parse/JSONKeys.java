/*
 * Key strings that JSONParser uses to find the top-level arrays and the fields inside their
 * elements, grouped by response kind in nested classes.
 */
package com.sz.magazine.model.parse;

public class JSONKeys {

	
	/**
	 * Keys for the recommendation responses: each orderN value names the top-level array for one
	 * page, and the others name fields of its elements.
	 */
	public static class RecommInfoKeys{
		//推荐首页
		public static String order = "homepage";
		public static String order1 = "livepage";
		public static String order2 = "housepage";
		public static String order3 = "carpage";
		public static String order4 = "tastepage";
		public static String order5 = "placepage";
		//推荐列表
		public static String id = "id";
		public static String title = "title";
		public static String small_pic = "small_pic";
		public static String created = "created";
		
		/**
		 * The "count" field gives how many numbered big_pic and content keys an element carries.
		 */
		public static String cnt = "count";
		/**
		 * big_pic and content are prefixes; the parser appends 1, 2 and so on, as in "big_pic1".
		 */
		public static String big_pic = "big_pic";
		public static String content = "content";
		
		//获取更多列表
		public static String stage = "stage";
		public static String href_url = "href_url";
		//推荐二级页面项
		public static String stageitem = "stageitem";
		public static String logourl = "logourl";
		
		public static String aboutinfo = "aboutinfo";
		public static String aboutcontent = "a_content";
		
		/**
		 * Both hold the same string, used for the top-level array and for the field inside its
		 * elements.
		 */
		public static String loadimageinfo = "loginlogo";
		public static String loadimageurl = "loginlogo";	
	}
	
	/**
	 * Field keys here start with m_, except message_img.
	 */
	public static class PopMessageInfoKeys{
		public static String messageinfo = "messageinfo";
		public static String stage = "m_stage";
		public static String title = "m_title";
		public static String content = "m_content";
		public static String message_img = "message_img";
		public static String created = "m_created";
		public static String city = "m_city";
		public static String category = "m_category";
	}

}
