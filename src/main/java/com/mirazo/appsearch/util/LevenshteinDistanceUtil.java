/*
 * Singleton that picks up to four apps suggested for a given AppMerge, putting ones not found
 * among installed app names first. It fetches the suggestions from HandlerAppMergeServlet and
 * compares their names against a cached list of installed names from FileHelper. That list is
 * reloaded whenever the install table's count differs from the list's size.
 */
package com.mirazo.appsearch.util;

import com.mirazo.appsearch.bean.pojo.AppMerge;
import com.mirazo.appsearch.downloadmanager.FileHelper;
import com.mirazo.appsearch.handler.HandlerAppMergeServlet;

import java.util.ArrayList;
import java.util.List;

public class LevenshteinDistanceUtil {
	/*私有构造函数，实现单例*/
	private LevenshteinDistanceUtil (){
		
	}
	private static LevenshteinDistanceUtil levenshteinDistanceUtil = null;
	/**
	 * Installed app names, reused between calls until the install table's count no longer matches
	 * this list's size.
	 */
	private List<String> nameList = new ArrayList();
	/* 取最多4个推荐应用，未安装的优先 */
	public List<AppMerge> loadAppMerge(AppMerge appMerge){
		List<AppMerge> newlistanalyzeSoftGuessApp = null;
		//已安装
		List<AppMerge> ishaveList = new ArrayList();
		//没有安装
		List<AppMerge> nothaveList = new ArrayList();
		try {
			if (appMerge != null) {
				HandlerAppMergeServlet handlerAppMergeServlet = new HandlerAppMergeServlet();
				
					List<AppMerge> listanalyzeSoftGuessApp = handlerAppMergeServlet.selectSoftGuessApp(appMerge.getNAppMergeId());
					
					//判断是否需要重新获取本地软件列表
					if(nameList.size()!=FileHelper.getInstance().getCountFrominstalltable()){
						nameList = FileHelper.getInstance().getInstallApkName();
					}
					
					if(listanalyzeSoftGuessApp!= null){
						// Lists of four or fewer come back as fetched, without the installed and
						// uninstalled split.
						if (listanalyzeSoftGuessApp.size() > 4) {
							for (int i = 0; i < listanalyzeSoftGuessApp.size(); i++){
								boolean ishave = false;
								// Matching is by exact, case-sensitive app name; a match at any
								// position in nameList marks the app installed.
								for(int j = 0;j < nameList.size();j++){
									if(listanalyzeSoftGuessApp.get(i).getVcAppName().equals(nameList.get(j))){
										ishave = true;
									}
								}
								//有安装
								if(ishave){
									ishaveList.add(listanalyzeSoftGuessApp.get(i));
								}else{
									nothaveList.add(listanalyzeSoftGuessApp.get(i));
								}
							}
							
							// With more than four uninstalled apps, the first four are returned as
							// a subList view of nothaveList.
							if(nothaveList.size()>4){
								newlistanalyzeSoftGuessApp = nothaveList.subList(0, 4);
								return newlistanalyzeSoftGuessApp;				
							}else{
								// The total is above 4, so ishaveList always holds at least
								// needcount items and the result always has 4, uninstalled ones
								// first. With 2 uninstalled and 5 installed, needcount is 2,
								// giving [u0, u1, i0, i1].
								int needcount = 4-nothaveList.size();
								nothaveList.addAll(ishaveList.subList(0, needcount));
								if(nothaveList.size()==4){
									newlistanalyzeSoftGuessApp = nothaveList;
								}
								return newlistanalyzeSoftGuessApp;
							}
						}else{
							newlistanalyzeSoftGuessApp = listanalyzeSoftGuessApp;
						}
					}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		// Null when appMerge is null, when the servlet returns null, or on any exception.
		return newlistanalyzeSoftGuessApp;		
	}
	
	/*返回实例对象*/
	public static LevenshteinDistanceUtil getInstance(){
		if(levenshteinDistanceUtil == null){
			levenshteinDistanceUtil = new LevenshteinDistanceUtil();
		}
		return levenshteinDistanceUtil;
	}
	
}
