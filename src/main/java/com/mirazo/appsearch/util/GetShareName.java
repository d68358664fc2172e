/*
 * Builds the share text for an app from its first market entry, through a lazily created singleton
 * that realeaseObject clears.
 */
package com.mirazo.appsearch.util;

import com.mirazo.appsearch.bean.pojo.AppMerge;
import com.mirazo.appsearch.bean.pojo.Market;

/** 
 *     点击分享产生的分享内容
 */
public class GetShareName {
	private static  GetShareName getShareName=null;
	private GetShareName(){
		
	}
	/**
	 * 获取分享的名字
	 */
	public String getSharename(AppMerge appMerge){
		Market temp_market = new Market();
		// An empty market list throws IndexOutOfBoundsException here.
		temp_market = appMerge.getListMarket().get(0);
		// The text holds the app name in 《》, then "v" plus the version code, then the market name,
		// a newline and the market's app URL.
		return "我正在使用《"+appMerge.getVcAppName() + "》v"+appMerge.getVcVersionCode()+"来自:"+temp_market.getVcMarketName()+"\n"+temp_market.getVcAppUrl();
		
	}
	
	public static GetShareName getInstance(){
		if(getShareName==null){
			getShareName=new GetShareName();
		}
		return getShareName;
	}
	
	public void realeaseObject(){
		getShareName = null;
	}
	
	
}
