package com.sz.magazine.view;

/**
 * 分类页：美食（order4，tastemagazine）
 */
public class Order4Activity extends BaseHomeActivity {
	public Order4Activity() {
		// Category order4, shown as tab 4 of MainActivity; the number must match PAGES there.
		super("order4");
	}
}
