/*
 * Reports the total pixel count of the default display of the given window.
 */
package com.mirazo.appsearch.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Window;

//获取分辨率
public class GetPhoneResolution {
	private DisplayMetrics dm;
	private Context context;
	private Window window;
	
	public GetPhoneResolution(Context context,Window window) {
		super();
		this.context = context;
		dm = new DisplayMetrics();
		this.window = window;
		
	}
	
	/**
	 * 获取当前屏幕像素点
	 * @return
	 */
	public int getResolutionResult(){
		// Refills the metrics on each call, so the result follows the current display; a 720 by
		// 1280 display gives 921600.
		window.getWindowManager().getDefaultDisplay().getMetrics(dm); 
		return dm.widthPixels*dm.heightPixels;
	}
	
	
	
	
	
}
