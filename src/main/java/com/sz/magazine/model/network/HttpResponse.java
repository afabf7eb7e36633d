package com.sz.magazine.model.network;

/**
 * Body of a server response, as text.
 */
public class HttpResponse {
	/**
	 * Holds the whole body as one string; null until setContent is called.
	 */
	private String content;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
