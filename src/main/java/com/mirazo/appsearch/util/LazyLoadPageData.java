/*
 * Lazily created singleton that fetches AppMerge records for a list of integer ids on a new thread
 * and hands them to a Processor callback.
 */
package com.mirazo.appsearch.util;

import com.mirazo.appsearch.bean.pojo.AppMerge;
import com.mirazo.appsearch.handler.HandlerAppMergeServlet;
import com.mirazo.appsearch.util.closure.Processor;

import java.util.List;

public class LazyLoadPageData {
	private LazyLoadPageData (){
		
	}
	private static LazyLoadPageData instance = null;
	public static LazyLoadPageData getInstance(){
		if(instance == null){
			instance = new LazyLoadPageData();
		}
		return instance;
	}
	
	public void loadAppMerge(final List<Integer> listIntegers,final Processor<List<AppMerge>,Void> callback){
		new Thread(){
			public void run(){
				try{
					HandlerAppMergeServlet handlerAppMergeServlet = new HandlerAppMergeServlet();
					List<AppMerge> listAppMerge = handlerAppMergeServlet.selectSearchList(listIntegers);
					// The fetched list is passed as the single element of a raw List array.
					callback.execute(new List[]{listAppMerge});
				}catch (Exception e) {
					// If execute above throws, the callback runs a second time, now with null.
					e.printStackTrace();
					//程序异常，直接回调null
					callback.execute(null);
					Thread.currentThread().interrupt();
				}
			}
		}.start();
		
	}
}
