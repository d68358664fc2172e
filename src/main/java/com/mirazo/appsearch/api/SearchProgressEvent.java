package com.mirazo.appsearch.api;

/**
 * search implement search listener for visual
 */
public interface SearchProgressEvent {

	public void searchStart(int page);

	/**
	 * result is untyped, and total and a date string arrive with it.
	 */
	public void searchSuccess(Object result, int total, String sendSearchDate);

	public void searchFailed();

}
