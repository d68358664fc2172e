package com.mirazo.appsearch.api;

/**
 * search implement search listener for visual
 */
public interface SearchProgressEvent {

	public void searchStart(int cacheId);

	/**
	 * result is untyped, and the cache id and the level-2 category name ("" when there is none)
	 * arrive with it.
	 */
	public void searchSuccess(Object result, int cacheId, String vcCategoryLevel2);

	public void searchFailed();

}
