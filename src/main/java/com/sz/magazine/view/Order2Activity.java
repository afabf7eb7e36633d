package com.sz.magazine.view;

/**
 * 分类页：家居（order2，housemagazine）
 */
public class Order2Activity extends BaseHomeActivity {
	public Order2Activity() {
		// Category order2, shown as tab 2 of MainActivity; the number must match PAGES there.
		super("order2");
	}
}
