/*
 * Holds one global mutable flag, DEBUG, which starts as true.
 */
package com.sz.magazine.model.settings;

public class Settings {
	public static boolean DEBUG = true;
}
