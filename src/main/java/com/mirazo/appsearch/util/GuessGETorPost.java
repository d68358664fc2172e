/*
 * Decides from the host text in a download URL whether to use GET (true) or POST (false).
 */
package com.mirazo.appsearch.util;

public class GuessGETorPost {
	//Assume default as Get
	public boolean GetorPost(String url){
		boolean isGet = true;
		// The checks run in order and later matches win, so a URL containing both "nduoa.com" and
		// "anzhi.com" gives true. indexOf must be above 0, so a match at the very start is
		// ignored, and a null url throws.
		if(url.indexOf("apk.gfan.com")>0){
			isGet = true;
		}
		if(url.indexOf("nduoa.com")>0){
			isGet = false;
		}
		if(url.indexOf("anzhi.com")>0){
			isGet = true;
		}
		if(url.indexOf("eoemarket.com")>0){
			isGet = true;
		}
		if(url.indexOf("hiapk.com")>0){
			isGet = true;
		}
		if(url.indexOf("189store.com")>0){
			isGet = false;
		}
		return isGet;
	}
}
