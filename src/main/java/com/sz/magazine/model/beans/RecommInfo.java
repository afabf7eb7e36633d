/*
 * Serializable recommendation item carrying a title, thumbnail, date, big-picture and content
 * arrays, a count, a link and a stage. The no-argument constructor preallocates ten-slot arrays.
 * The full constructor stores the caller's arrays by reference and leaves href_url and stage null.
 */
package com.sz.magazine.model.beans;

import java.io.Serializable;

public class RecommInfo implements Serializable
{
	public String id;
	/* 标题 */
	public String title;
	/* 缩略图 */
	public String small_pic;
	/* 发布日期 */
	public String created;
	/* 大图片 */
	public String[] big_pic;
	public String[] content;
	public int cnt;
	public String href_url;
	public String stage;
	private static final long	serialVersionUID	= -6746185864607829411L;
	
	public RecommInfo(){
		big_pic = new String[10];
		content = new String[10];
	}

	public RecommInfo(String id, String name, String fileUrl, String created,int cnt,
			String[] big_pic,String[] content)
	{
		this.id = id;
		this.title = name;

		this.small_pic = fileUrl;
		this.created = created;
		this.big_pic = big_pic;
		this.content = content;
		this.cnt = cnt;
	}

}
