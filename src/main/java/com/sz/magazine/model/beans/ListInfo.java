/*
 * Serializable list entry holding id, title, icon URL and date, plus download state and progress,
 * both starting at zero.
 */
package com.sz.magazine.model.beans;

import java.io.Serializable;

public class ListInfo implements Serializable
{
	public String id;
	/* 标题 */
	public String title;
	/* 服务器图标URL */
	public String logourl;
	/* 发布日期 */
	public String created;
	/* 下载状态 */
	public int state = 0;
	/* 下载进度 */
	public int progress = 0;
}
