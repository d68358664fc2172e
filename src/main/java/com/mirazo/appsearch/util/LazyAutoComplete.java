/*
 * Starts one background thread per request to fetch search, recommendation, topic and category
 * data through the servlet handlers. It reports each outcome from that thread to a
 * SearchProgressEvent listener or a Processor callback. Most loaders share the CacheAccessData
 * singleton, whose cache map holds results under an int key and whose request stack records which
 * key was requested most recently. A loader calls searchStart and serves a cache hit directly.
 * Otherwise it pushes its key, fetches, caches the result and notifies the listener only if its
 * key is still on top of the stack; on failure it calls searchFailed and removes its key.
 */
package com.mirazo.appsearch.util;

import android.content.Context;

import com.mirazo.appsearch.api.SearchProgressEvent;
import com.mirazo.appsearch.bean.pojo.PageInation;
import com.mirazo.appsearch.bean.pojo.SearchAppCategory;
import com.mirazo.appsearch.bean.pojo.SearchParam;
import com.mirazo.appsearch.bean.pojo.TCateMap;
import com.mirazo.appsearch.bean.pojo.User;
import com.mirazo.appsearch.handler.HandlerAppMergeServlet;
import com.mirazo.appsearch.handler.HandlerCategoryServlet;
import com.mirazo.appsearch.manager.ClientManager;
import com.mirazo.appsearch.util.closure.Processor;

import java.util.List;
import java.util.Stack;

/**
 * Cached results and the request stack live in the CacheAccessData singleton, so separate
 * instances of this class see the same entries.
 */
public class LazyAutoComplete {
	
	private long startGuessTime = 0;
	private Context context;
	
	/**
	 * Fetches auto-complete tips for searchStr on a new thread and hands them to callback as the
	 * single element of its argument array. A null or empty searchStr returns at once without
	 * starting a thread. The stack is touched only on failure, when searchStr is removed from it
	 * and the callback is not called.
	 */
	public void loadMatchString(final String searchStr,final Stack<String> stack,final Processor<String[], Void> callback) {
		if(searchStr == null || searchStr.equals("")){
			return;
		}
		new Thread() {
			public void run() {
				try {

					HandlerAppMergeServlet handlerAppMergeServlet = new HandlerAppMergeServlet();
					String[] autoString = handlerAppMergeServlet.selectAutoTip(searchStr);
					if (autoString == null) {
						// A null result is turned into an exception so it takes the same failure
						// path as any thrown error.
						throw new RuntimeException();
					}
					
					callback.execute(new String[][]{autoString});

				} catch (Exception e) {
					e.printStackTrace();
					stack.remove(searchStr);
					Thread.currentThread().interrupt();
				}
			}

		}.start();
	}
	/** 关键字搜索 */
	public void loadMatchString(final SearchParam searchParam,final SearchProgressEvent listener) {
		// Returns without starting a thread when the keyword is null or only whitespace. Unlike
		// the cached loaders, this search neither reads nor writes the cache or the request stack,
		// so every call reaches the servlet.
		if(searchParam == null || searchParam.getKeyword() == null || searchParam.getKeyword().trim().equals("")) return;
		new Thread() {
			public void run() {
				int mCacheId = 0;
				try {
					// The listener receives the ordinal of selectSearch as the key for both
					// searchStart and searchSuccess.
					mCacheId = CacheAccessData.CacheObject.selectSearch.ordinal();
					listener.searchStart(mCacheId);
					HandlerAppMergeServlet handlerAppMergeServlet = new HandlerAppMergeServlet();
					PageInation pageInation = handlerAppMergeServlet.selectSearch(searchParam, true);
					// A null page is treated as a failure, so the listener gets searchFailed
					// instead of searchSuccess.
					if(pageInation == null) {
						throw new RuntimeException();
					}
					listener.searchSuccess(pageInation,mCacheId,"");
				} catch (Exception e) {
					e.printStackTrace();
					listener.searchFailed();
				}
			}

		}.start();
	}
	
	/** 加载分析推荐App */
	public void loadRecommendApp(final int type,final SearchProgressEvent listener) {
		// Only types 2 and 3 are handled, each under its own CacheObject key. For any other type
		// mCacheId stays 0, searchStart is never called, pageInation stays null, and the thread
		// ends without notifying the listener.
		new Thread() {
			public void run() {
				int mCacheId = 0;
				try {
					HandlerAppMergeServlet handlerAppMergeServlet = new HandlerAppMergeServlet();
					PageInation pageInation = null;
					switch (type) {
					case 2:
						mCacheId = CacheAccessData.CacheObject.selectRecommendApp_2.ordinal();
						listener.searchStart(mCacheId);
						// On a cache hit the listener gets a clone of the cached page rather than
						// the cached object itself.
						PageInation tempPageInation = (PageInation) CacheAccessData
								.getInstance().getCacheData().get(mCacheId);
						if(tempPageInation != null) {
							pageInation = tempPageInation.clone();
						} else {
							// If this key is already on top of the request stack, the same request
							// is taken to be in flight. This thread then returns without fetching
							// or notifying, after the listener has already had searchStart.
							if(CacheAccessData.getInstance().getRequestStack().size() > 0 && CacheAccessData.getInstance().getRequestStack().peek().intValue() == mCacheId) {
								return;
							}
							
							// Pushing the key before the fetch marks it as the most recent
							// request; a later request for another key pushes over it.
							CacheAccessData.getInstance().getRequestStack()
									.push(mCacheId);

							pageInation = handlerAppMergeServlet
									.selectRecommendApp(type,true);
							if(pageInation == null) {
								throw new RuntimeException();
							}						
							// The cache keeps its own clone, so the page handed to the listener
							// and the cached one are separate objects.
							CacheAccessData.getInstance().getCacheData().put(mCacheId, pageInation.clone());
							
							// If another key was pushed while this fetch ran, the result stays
							// cached but the listener is not told. Example: request 2 pushes its
							// key, request 3 pushes over it, request 2 finishes and finds 3 on
							// top, so only request 3 calls searchSuccess. On success the key is
							// left on the stack.
							if(CacheAccessData.getInstance().getRequestStack().size() > 0 && CacheAccessData.getInstance().getRequestStack().peek().intValue() != mCacheId) {
								return;
							}
						}
						break;
					case 3:
						// Same steps as type 2, under the selectRecommendApp_3 key.
						mCacheId = CacheAccessData.CacheObject.selectRecommendApp_3.ordinal();
						listener.searchStart(mCacheId);
						PageInation tempPageInation2 = (PageInation) CacheAccessData
								.getInstance().getCacheData().get(mCacheId);
						if(tempPageInation2 != null) {
							pageInation = tempPageInation2.clone();
						} else {
							if(CacheAccessData.getInstance().getRequestStack().size() > 0 && CacheAccessData.getInstance().getRequestStack().peek().intValue() == mCacheId) {
								return;
							}
							CacheAccessData.getInstance().getRequestStack()
									.push(mCacheId);

							pageInation = handlerAppMergeServlet
									.selectRecommendApp(type,true);
							if(pageInation == null) {
								throw new RuntimeException();
							}						
							CacheAccessData.getInstance().getCacheData().put(mCacheId, pageInation.clone());
							
							if(CacheAccessData.getInstance().getRequestStack().size() > 0 && CacheAccessData.getInstance().getRequestStack().peek().intValue() != mCacheId) {
								return;
							}
						}
						break;
					}
					// pageInation can be null here only when type matched neither case, since a
					// null fetch result has already thrown.
					if(pageInation!= null) {
						listener.searchSuccess(pageInation,mCacheId,"");
					}
				} catch (Exception e) {
					e.printStackTrace();
					listener.searchFailed();
					
					// Removing the key lets the next call for the same type fetch again instead of
					// stopping at the top-of-stack check.
					Integer mInteger = new Integer(mCacheId);
					if(type == 2) {						
						if(CacheAccessData.getInstance().getRequestStack().contains(mInteger))	CacheAccessData.getInstance().getRequestStack().remove(mInteger);
					} else if(type == 3) {
						if(CacheAccessData.getInstance().getRequestStack().contains(mInteger))	CacheAccessData.getInstance().getRequestStack().remove(mInteger);
					}					
				}
			}

		}.start();
	}
	
	/** 加载分析猜你想要的 */
	public void loadGuessYouLikeApp(final SearchProgressEvent listener) {
		// Uses the same cache and request-stack steps as loadRecommendApp, under the
		// selectUserGuessApp key.
		new Thread() {
			public void run() {
				int mCacheId = 0;
				try {
					mCacheId = CacheAccessData.CacheObject.selectUserGuessApp.ordinal();
					listener.searchStart(mCacheId);
					HandlerAppMergeServlet handlerAppMergeServlet = new HandlerAppMergeServlet();
					User user = ClientManager.getInstance().getUser();
					PageInation pageInation = null;
					PageInation tempPageInation = (PageInation) CacheAccessData.getInstance()
							.getCacheData().get(mCacheId);
					if (tempPageInation != null) {
						pageInation = tempPageInation.clone();
					} else {
						if(CacheAccessData.getInstance().getRequestStack().size() > 0 && CacheAccessData.getInstance().getRequestStack().peek().intValue() == mCacheId) {
							return;
						}
						CacheAccessData.getInstance().getRequestStack().push(mCacheId);

						// With no logged-in user, the servlet is asked with user id 0L.
						if (user != null) {
							pageInation = handlerAppMergeServlet
									.selectUserGuessApp(user.getNUserId(),true);
						} else {
							pageInation = handlerAppMergeServlet
									.selectUserGuessApp(0L,true);
						}
						if (pageInation == null) {
							throw new RuntimeException();
						}
						CacheAccessData.getInstance().getCacheData().put(mCacheId, pageInation.clone());
						
						if(CacheAccessData.getInstance().getRequestStack().size() > 0 && CacheAccessData.getInstance().getRequestStack().peek().intValue() != mCacheId) {
							return;
						}
					}
					listener.searchSuccess(pageInation,mCacheId,"");
				} catch (Exception e) {
					e.printStackTrace();
					listener.searchFailed();
					Integer mInteger = new Integer(mCacheId);
					if(CacheAccessData.getInstance().getRequestStack().contains(mInteger)) CacheAccessData.getInstance().getRequestStack().remove(mInteger);
				}
			}

		}.start();
	}
	
	
	/** 加载专题名称 */
	public void loadTopics(final SearchProgressEvent listener) {
		// Caches the topic list under the selectSoftTopicAppName key, with the same request-stack
		// steps as loadRecommendApp.
		new Thread() {
			public void run() {
				int mCacheId = 0;
				try {
					mCacheId = CacheAccessData.CacheObject.selectSoftTopicAppName.ordinal();
					listener.searchStart(mCacheId);
					HandlerAppMergeServlet handlerAppMergeServlet = new HandlerAppMergeServlet();
					List<SearchAppCategory> listSearchAppCategory = null;
					List<SearchAppCategory> tempListSearchAppCategory = (List<SearchAppCategory>) CacheAccessData
							.getInstance().getCacheData().get(mCacheId);
					if (tempListSearchAppCategory != null) {
						// Unlike the PageInation loaders, the cached list is handed over without a
						// copy, so the listener and the cache share one list object and changing
						// it changes the cached topics.
						listSearchAppCategory = tempListSearchAppCategory;
					} else {
						if(CacheAccessData.getInstance().getRequestStack().size() > 0 && CacheAccessData.getInstance().getRequestStack().peek().intValue() == mCacheId) {
							return;
						}
						CacheAccessData.getInstance().getRequestStack().push(mCacheId);

						listSearchAppCategory = handlerAppMergeServlet
								.selectSoftTopicAppName();
						if (listSearchAppCategory == null) {
							throw new RuntimeException();
						}
						CacheAccessData.getInstance().getCacheData().put(mCacheId, listSearchAppCategory);
						
						if(CacheAccessData.getInstance().getRequestStack().size() > 0 && CacheAccessData.getInstance().getRequestStack().peek().intValue() != mCacheId) {
							return;
						}
					}
					listener.searchSuccess(listSearchAppCategory,mCacheId,"");
				} catch (Exception e) {
					e.printStackTrace();
					listener.searchFailed();
					Integer mInteger = new Integer(mCacheId);
					if(CacheAccessData.getInstance().getRequestStack().contains(mInteger)) CacheAccessData.getInstance().getRequestStack().remove(mInteger);
				}

			}

		}.start();
	}
	/** 加载 软件游戏 分类名称 */
	public void loadSoftorGameTopics(final SearchProgressEvent listener,final String vcCategoryLevel1) {
		// A null vcCategoryLevel1 goes straight to the failure path. The list is cached under key
		// 100 when vcCategoryLevel1 equals the literal "游戏", and under key 200 for every other
		// value.
		new Thread() {
			public void run() {
				int mCacheId = 0;
				try {
					if(vcCategoryLevel1 == null) {
						throw new RuntimeException();
					}
					if("游戏".equals(vcCategoryLevel1)) {
						mCacheId = 100;
					} else {
						mCacheId = 200;
					}
					listener.searchStart(mCacheId);
					HandlerCategoryServlet handlerCategoryServlet = new HandlerCategoryServlet();
					List<TCateMap> listCategory = null;
					List<TCateMap> tempListCategory = (List<TCateMap>) CacheAccessData
							.getInstance().getCacheData().get(mCacheId);
					if (tempListCategory != null) {
						// The cached list is shared, not copied, as in loadTopics.
						listCategory = tempListCategory;
					} else {
						if(CacheAccessData.getInstance().getRequestStack().size() > 0 && CacheAccessData.getInstance().getRequestStack().peek().intValue() == mCacheId) {
							return;
						}
						 CacheAccessData.getInstance().getRequestStack().push(mCacheId);

						listCategory = handlerCategoryServlet
								.selectCategoryList(vcCategoryLevel1);
						if (listCategory == null) {
							throw new RuntimeException();
						}
						CacheAccessData.getInstance().getCacheData().put(mCacheId, listCategory);
						
						if(CacheAccessData.getInstance().getRequestStack().size() > 0 && CacheAccessData.getInstance().getRequestStack().peek().intValue() != mCacheId) {
							return;
						}
					}
					listener.searchSuccess(listCategory,mCacheId,"");
				} catch (Exception e) {
					e.printStackTrace();
					listener.searchFailed();
					Integer mInteger = new Integer(mCacheId);
					if(CacheAccessData.getInstance().getRequestStack().contains(mInteger)) CacheAccessData.getInstance().getRequestStack().remove(mInteger);
				}

			}

		}.start();
	}
	/** 加载分析聚合应用 */
	public void loadTopicsApp(final long topicId,final SearchProgressEvent listener) {
		// Caches each topic's page under its own negative key, with the same request-stack steps
		// as loadRecommendApp.
		new Thread() {
			public void run() {
				int mCacheId = 0;
				try {
					// Topic keys are negative, past the CacheObject ordinals, so they never reuse a
					// fixed entry's key nor a category key (100, 200 and above): with 5 constants,
					// topic 5 maps to -10. The cast keeps only the low 32 bits of topicId.
					mCacheId = -(CacheAccessData.CacheObject.values().length + (int)topicId);
					listener.searchStart(mCacheId);
					HandlerAppMergeServlet handlerAppMergeServlet = new HandlerAppMergeServlet();
					PageInation pageInation = null;
					PageInation tempPageInation = (PageInation) CacheAccessData.getInstance()
							.getCacheData().get(mCacheId);
					if (tempPageInation != null) {
						pageInation = tempPageInation.clone();
					} else {
						if(CacheAccessData.getInstance().getRequestStack().size() > 0 && CacheAccessData.getInstance().getRequestStack().peek().intValue() == mCacheId) {
							return;
						}
						CacheAccessData.getInstance().getRequestStack().push(mCacheId);												

						pageInation = handlerAppMergeServlet
								.selectSoftTopicApp(topicId,true);
						if (pageInation == null) {
							throw new RuntimeException();
						}
					
						CacheAccessData.getInstance().getCacheData().put(mCacheId, pageInation.clone());
						
						if(CacheAccessData.getInstance().getRequestStack().size() > 0 && CacheAccessData.getInstance().getRequestStack().peek().intValue() != mCacheId) {
							return;
						}
					}
					listener.searchSuccess(pageInation,mCacheId,"");
				} catch (Exception e) {
					e.printStackTrace();
					listener.searchFailed();
					Integer mInteger = new Integer(mCacheId);
					if(CacheAccessData.getInstance().getRequestStack().contains(mInteger)) CacheAccessData.getInstance().getRequestStack().remove(mInteger);
				}

			}

		}.start();
	}
	/**
	 * Category name of the last result that loadSoftorGameTopicsApp passed to searchSuccess; it is
	 * written from worker threads.
	 */
	private String lastVcCategoryLevel2;
	
	/** 加载 软件游戏分类名称对应 应用 */
	public void loadSoftorGameTopicsApp(final int index,final String vcCategoryLevel1,final String vcCategoryLevel2,final SearchProgressEvent listener) {
		// Each second-level category gets a key from its index: index + 101 when vcCategoryLevel1
		// is "游戏", else index + 201. So index 0 maps to 101 or 201 and index 4 to 105 or 205, just
		// past the first-level keys 100 and 200. A null vcCategoryLevel1 takes the 201 branch.
		new Thread() {
			public void run() {
				int mCacheId = 0;
				
				// The key is computed before the try, so the catch removes the right key even when
				// searchStart itself throws.
				if("游戏".equals(vcCategoryLevel1)) {
					mCacheId = index + 101;
				} else {
					mCacheId = index + 201;
				}
				
				try {					
					listener.searchStart(mCacheId);
					HandlerCategoryServlet handlerCategoryServlet = new HandlerCategoryServlet();
					PageInation pageInation = null;
					PageInation tempPageInation = (PageInation) CacheAccessData.getInstance()
							.getCacheData().get(mCacheId);
					if (tempPageInation != null) {
						pageInation = tempPageInation.clone();
					} else {
						if(CacheAccessData.getInstance().getRequestStack().size() > 0 && CacheAccessData.getInstance().getRequestStack().peek().intValue() == mCacheId) {
							return;
						}
						CacheAccessData.getInstance().getRequestStack().push(mCacheId);

						pageInation = handlerCategoryServlet
								.selectCategoryByLevel(vcCategoryLevel2);
						if (pageInation == null) {
							throw new RuntimeException();
						}
						CacheAccessData.getInstance().getCacheData().put(mCacheId, pageInation.clone());
						
						if(CacheAccessData.getInstance().getRequestStack().size() > 0 && CacheAccessData.getInstance().getRequestStack().peek().intValue() != mCacheId) {
							return;
						}
					}
					// Recorded only on the path that notifies the listener. vcCategoryLevel2 also
					// goes to searchSuccess as its third argument, where the other loaders pass an
					// empty string.
					lastVcCategoryLevel2 = vcCategoryLevel2;
					listener.searchSuccess(pageInation,mCacheId,vcCategoryLevel2);
				} catch (Exception e) {
					e.printStackTrace();
					listener.searchFailed();
					Integer mInteger = new Integer(mCacheId);
					if(CacheAccessData.getInstance().getRequestStack().contains(mInteger)) CacheAccessData.getInstance().getRequestStack().remove(mInteger);
				}

			}

		}.start();
	}
}
