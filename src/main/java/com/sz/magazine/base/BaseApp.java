/*
 * Application subclass that stores the base context and a Handler in static fields in onCreate, so
 * showToast can queue a short toast from any thread. Both fields are set only in onCreate, so
 * showToast must not be called before the application has been created.
 */
package com.sz.magazine.base;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

public class BaseApp extends Application{
	public static Context context;
	private static Handler handler;

	@Override
	public void onCreate(){
		super.onCreate();
		context = getBaseContext();
		// Application.onCreate runs on the main thread, so this Handler posts there and the toasts
		// are shown on the UI thread.
		handler = new  Handler();  
	}

	public static void showToast(final int msg) {
		handler.post(new Runnable() {
	        @Override
	        public void run() {  
	        	Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();  
	        }  
	    }); 
	}
	public static void showToast(final String msg) {
		handler.post(new Runnable() {
	        @Override
	        public void run() {  
	        	Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();  
	        }  
	    }); 
	}
}
