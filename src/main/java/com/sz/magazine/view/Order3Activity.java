package com.sz.magazine.view;

/**
 * 分类页：汽车（order3，carmagazine）
 */
public class Order3Activity extends BaseHomeActivity {
	public Order3Activity() {
		// Category order3, shown as tab 3 of MainActivity; the number must match PAGES there.
		super("order3");
	}
}
