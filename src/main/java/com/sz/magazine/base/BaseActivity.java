/*
 * Plain Activity base with no added behavior, which DetailDataActivity extends.
 */
package com.sz.magazine.base;

import android.app.Activity;

public class BaseActivity extends Activity{
	
}
