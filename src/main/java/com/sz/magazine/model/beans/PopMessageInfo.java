package com.sz.magazine.model.beans;

/**
 * Filled from the message endpoint. The splash screen joins imgsrc to HostName to download the
 * image.
 */
public class PopMessageInfo {
	/* notification会出现的时间 */
	public String time;
	/* notification会出现的阶段 */
	public String stage;
	/* notification 标题 */
	public String title;
	/* notification 图片地址 */
	public String imgsrc;
	public String city;
	/* 弹出窗口类别 */
	public String category;
	/* 弹出窗口内容 */
	public String content;
}
