package com.sz.magazine.view;

/**
 * 分类页：去处（order5，placemagazine）
 */
public class Order5Activity extends BaseHomeActivity {
	public Order5Activity() {
		// Category order5, shown as tab 5 of MainActivity; the number must match PAGES there.
		super("order5");
	}
}
