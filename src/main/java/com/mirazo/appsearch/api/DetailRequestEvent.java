/*
 * Callback for a detail request: it is told of the start, of a failure, or of success with the
 * resulting AppMerge.
 */
package com.mirazo.appsearch.api;

import com.mirazo.appsearch.bean.pojo.AppMerge;

public interface DetailRequestEvent {

	public void requestStart();
	
	public void requestFailed();
	
	public void requestSuccess(AppMerge appMerge);
}
