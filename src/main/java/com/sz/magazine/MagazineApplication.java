package com.sz.magazine;

import com.sz.magazine.base.BaseApp;
import com.sz.magazine.model.beans.PopMessageInfo;

/**
 * Application object; holds the state the screens share.
 */
public class MagazineApplication extends BaseApp {
	/** 选中的期号，""为最新一期 */
	public String gId = "";
	/** 最新一期的期号，RecommendTask 取最新一期时设置 */
	public String gIdMax;
	/** 启动页取到的推送消息 */
	public PopMessageInfo gPmi;
}
