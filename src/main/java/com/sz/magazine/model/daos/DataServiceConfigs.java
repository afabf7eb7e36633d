/*
 * Constants for talking to the server: cache file names for downloaded images, the host prefix
 * that relative image paths are joined to, and the fixed endpoint URLs that DataService requests.
 */
package com.sz.magazine.model.daos;

public class DataServiceConfigs {
	public static final String MESSAGEIMAGE="messageimg.png";
	/**
	 * loadingActivity reads a file of this name from the cache directory as its splash image.
	 */
	public static final String LOADINGIMAGE="splashsz.png";
	public static final String LOADINGIMAGE2="splashsz2.png";
	public static final String SZINFO = "sz";
	/**
	 * Joined with "/" and a server-supplied relative path to build image download URLs.
	 */
	public static final String HostName = "http://www.magazine-host.example";
	public static final String CFGURL = "loading_image_url";
	/**
	 * Most entries are complete query URLs; DataService may append "&stage=<id>" to the list URLs,
	 * which is why they already carry a query string.
	 */
	public static class URL {
		/** 首页推荐内容列表 */
		public static final String RecommInfoList = "http://www.magazine-host.example/index.php?op=mobileapi&ac=magazine&android=1";
		/** 智能生活 */
		public static final String InfoList1 = "http://www.magazine-host.example/index.php?op=mobileapi&ac=livemagazine&android=1";//order1一级分类 
		public static final String InfoList2 = "http://www.magazine-host.example/index.php?op=mobileapi&ac=housemagazine&android=1";//order2一级分类
		public static final String InfoList3 = "http://www.magazine-host.example/index.php?op=mobileapi&ac=carmagazine&android=1";//order3一级分类 
		public static final String InfoList4 = "http://www.magazine-host.example/index.php?op=mobileapi&ac=tastemagazine&android=1";//order4一级分类
		public static final String InfoList5 = "http://www.magazine-host.example/index.php?op=mobileapi&ac=placemagazine&android=1";//order5一级分类
		public static final String MoreInfoList = "http://www.magazine-host.example/index.php?op=mobileapi&ac=listmagazine&android=1";
		/**
		 * Fetched by getAboutInfo, whose response is saved to about.xml.
		 */
		public static final String AboutInfo =  "http://www.magazine-host.example/index.php?op=mobileapi&ac=about&android=1";
		/** login loading_image_url*/
		public static final String ImageInfo = "http://www.magazine-host.example/index.php?op=mobileapi&ac=loginlogo&android=1";
		public static final String LoadingImageURL = "http://www.magazine-host.example/wap/szsplash.png";
		public static final String appmoreurl = "http://www.magazine-host.example/wap/";
		/** pushmessage url*/
		public static final String PopMessage = "http://www.magazine-host.example/index.php?op=mobileapi&ac=message&android=1";
	}

}
