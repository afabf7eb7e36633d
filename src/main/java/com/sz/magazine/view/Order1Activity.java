package com.sz.magazine.view;

/**
 * 分类页：智能生活（order1，livemagazine）
 */
public class Order1Activity extends BaseHomeActivity {
	public Order1Activity() {
		// Category order1, shown as tab 1 of MainActivity; the number must match PAGES there.
		super("order1");
	}
}
